/*
 * Renders text messages as chat-style rows: incoming ones lean left and outgoing ones right, with
 * a triangle pointer on the matching side and a background chosen by direction and selection.
 * Before the list is drawn, callers must supply every view and drawable ID through the five setter
 * methods, since getView looks up all views and images by them. When a reuse button ID is given,
 * each row's button carries its position as text and shares one click listener. Several fields
 * only hold the views of the row currently being bound and are overwritten on every getView call.
 */
package com.velnedor.hiteachclient.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.hiteachclient.metadata.TextMessage;

import java.util.List;

public class TextMessageListAdapter extends ArrayAdapter<TextMessage> implements CommonDefineInterface {

    private int messageListItemLayoutResID;
    private int messageTitleViewResID;
    private int messageTextViewResID;
    private int messageReuseBtnID;

    /**
     * IDs of the left and right triangle image views; exactly one is shown per row.
     */
    private int inBoundTriangleViewID;
    private int outBoundTriangleViewID;

    private int messageListItemLayoutAreaID;
    private int messageTitleTextAreaID;
    private int messageTitleBtnAreaID;
    private int messageListItemAreaID;

    /**
     * Triangle drawables: one for any selected row, one per direction otherwise.
     */
    private int itemTriangleSelectorShapeID;
    private int inMessageItemTriangleShapeID;
    private int outMessageItemTriangleShapeID;

    /**
     * Background drawables picked the same way as the triangles: selected, incoming or outgoing.
     */
    private int messageItemSelectorShapeID;
    private int inMessageItemBackgndShapeID;
    private int outMessageItemBackgndShapeID;

    /**
     * Shared by every row's reuse button; set it before rows are drawn, as rows bound earlier keep
     * the old listener until they are rebound.
     */
    private View.OnClickListener buttonOnClickListener  = null;

    /**
     * Hold views of the row bound most recently; they are only meaningful inside getView.
     */
    private TextView messageTitleText                   = null;
    private TextView messageText                        = null;
    private Button messageReuseBtn                      = null;

    private ImageView inBoundTriangleView               = null;
    private ImageView outBoundTriangleView              = null;

    private LinearLayout messageListItemLayout          = null;
    private LinearLayout messageTitleTextArea           = null;
    private LinearLayout messageTitleBtnArea            = null;
    private LinearLayout messageListItemArea            = null;

    private LayoutInflater inflater                     = null;
    private List<TextMessage> textMessageList           = null;
    private TextMessage textMessage                     = null;

    public TextMessageListAdapter(Context context, int resource, List<TextMessage> textInfoTreeList) {

        super(context, resource, textInfoTreeList);

        // Retrieve the layout inflater from the specified context
        this.inflater = LayoutInflater.from(context);

        this.messageListItemLayoutResID = resource;
        this.textMessageList = textInfoTreeList;

    }

    public void setButtonOnClickListener(View.OnClickListener listener) {

        buttonOnClickListener = listener;

    }

    public void setListItemFieldResourceID(int messageTitleID, int messageTextID, int messageReuseBtnID) {

        messageTitleViewResID = messageTitleID;
        messageTextViewResID = messageTextID;
        this.messageReuseBtnID = messageReuseBtnID;

    }

    public void setListItemTriangleViewResourceID(int inBoundTriangleViewID, int outBoundTriangleViewID) {

        this.inBoundTriangleViewID = inBoundTriangleViewID;
        this.outBoundTriangleViewID = outBoundTriangleViewID;

    }

    public void setListItemAreaResourceID(int messageListItemLayoutAreaID, int messageTitleTextAreaID, int messageTitleBtnAreaID, int messageListItemAreaID) {

        this.messageListItemLayoutAreaID = messageListItemLayoutAreaID;
        this.messageTitleTextAreaID = messageTitleTextAreaID;
        this.messageTitleBtnAreaID = messageTitleBtnAreaID;
        this.messageListItemAreaID = messageListItemAreaID;

    }

    public void setListItemTriangleShapeResourceID(int itemTriangleID, int inMessageItemTriangleID, int outMessageItemTriangleID) {

        this.itemTriangleSelectorShapeID = itemTriangleID;
        this.inMessageItemTriangleShapeID = inMessageItemTriangleID;
        this.outMessageItemTriangleShapeID = outMessageItemTriangleID;

    }

    public void setListItemShapeResoureceID(int messageItemID, int inBound, int outBound) {

        this.messageItemSelectorShapeID = messageItemID;
        this.inMessageItemBackgndShapeID = inBound;
        this.outMessageItemBackgndShapeID = outBound;

    }

    @Override
    public int getCount() {

        return textMessageList.size();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if(row == null) {
            row = inflater.inflate(messageListItemLayoutResID, null);
        }

        // A position past the list end returns the row unfilled.
        if(position < textMessageList.size()) {

            textMessage = textMessageList.get(position);

            messageTitleText = (TextView) row.findViewById(messageTitleViewResID);
            messageTitleText.setText(textMessage.getSenderName());

            // Passing -1 as the reuse button ID skips all button binding, for layouts without that
            // button.
            if(messageReuseBtnID != -1) {
                messageReuseBtn = (Button) row.findViewById(messageReuseBtnID);
                // The button text is the row position, e.g. "3" for the fourth row, and the shared
                // listener receives the button as its View, so it can read which row was tapped.
                messageReuseBtn.setText(Integer.toString(position));
                messageReuseBtn.setOnClickListener(buttonOnClickListener);
            }

            messageText = (TextView) row.findViewById(messageTextViewResID);
            messageText.setText(textMessage.getText());

            inBoundTriangleView = (ImageView) row.findViewById(inBoundTriangleViewID);
            outBoundTriangleView = (ImageView) row.findViewById(outBoundTriangleViewID);

            // Exactly one triangle shows; INVISIBLE rather than GONE keeps the hidden one's space
            // in the layout.
            inBoundTriangleView.setVisibility((textMessage.isInBound() ? View.VISIBLE : View.INVISIBLE));
            outBoundTriangleView.setVisibility((textMessage.isInBound() ? View.INVISIBLE : View.VISIBLE));

            // Only the visible triangle gets a new image; the hidden one keeps whatever it showed
            // before, which does not matter while it is invisible.
            if(textMessage.isSelected()) {

                if(textMessage.isInBound())
                    inBoundTriangleView.setImageResource(itemTriangleSelectorShapeID);
                else
                    outBoundTriangleView.setImageResource(itemTriangleSelectorShapeID);

            } else {

                if(textMessage.isInBound())
                    inBoundTriangleView.setImageResource(inMessageItemTriangleShapeID);
                else
                    outBoundTriangleView.setImageResource(outMessageItemTriangleShapeID);

            }

            messageListItemLayout = (LinearLayout) row.findViewById(messageListItemLayoutAreaID);
            // Incoming rows align left and outgoing rows right; the title button area below uses
            // the opposite side.
            messageListItemLayout.setGravity((textMessage.isInBound() ? Gravity.LEFT : Gravity.RIGHT));

            messageTitleTextArea = (LinearLayout) row.findViewById(messageTitleTextAreaID);
            messageTitleTextArea.setGravity((textMessage.isInBound() ? Gravity.LEFT : Gravity.RIGHT));

            messageTitleBtnArea = (LinearLayout) row.findViewById(messageTitleBtnAreaID);
            // Opposite of the title text gravity, so the reuse button sits on the far side from
            // the sender name.
            messageTitleBtnArea.setGravity((textMessage.isInBound() ? Gravity.RIGHT : Gravity.LEFT));

            messageListItemArea = (LinearLayout) row.findViewById(messageListItemAreaID);

            // Selected rows use one background regardless of direction; the background is set on
            // every bind so a recycled row drops its old state.
            if(textMessage.isSelected()) {

                messageListItemArea.setBackgroundResource(messageItemSelectorShapeID);

            } else {

                messageListItemArea.setBackgroundResource(textMessage.isInBound() ? inMessageItemBackgndShapeID : outMessageItemBackgndShapeID);

            }

        }

        return row;

    }

}
