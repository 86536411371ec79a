/*
 * Shows one icon per outline attachment, choosing a normal or highlighted drawable from the item's
 * class and its type or display-type string. Taps are reported to a ResourceItemClickListener with
 * the item and its position. The selected index starts as the constructor's position. Binding that
 * position highlights it and, on the first such bind, simulates a tap so the listener learns of
 * the initial selection. A tap unhighlights the previously tapped holder, highlights the new one,
 * requests a full rebind and records the new index and holder. Each holder stores its position and
 * is set as its icon's tag, so the single shared click handler can find it.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.iesClient.metadata.LearnResource;
import com.velnedor.iesClient.metadata.LearnTarget;
import com.velnedor.iesClient.metadata.OutlineAttach;

import java.util.List;

public class FlippedClassDetailListAdapter extends RecyclerView.Adapter<FlippedClassDetailListAdapter.ViewHolder> implements View.OnClickListener
{
	/**
	 * Index of the highlighted item. It is changed only when a click reaches a non-null listener.
	 */
	private int lastClickedIndex = 0;
	private List<OutlineAttach> outlineAttachList;
	private ResourceItemClickListener listener;
	/**
	 * Null until the first click that reaches a listener, so that click skips the unhighlight
	 * step.
	 */
	private ViewHolder lastHolder = null;
	/**
	 * Stays true until the first click, so a bind of the selected position fires a synthetic click
	 * at most once.
	 */
	private boolean firstIn = true;
	/**
	 * Captured on the first bind of position 0 and never replaced afterwards.
	 */
	private ViewHolder firstImgViewHolder;
	/**
	 * Captured on the first bind of the last position; it is re-highlighted when the last item is
	 * tapped.
	 */
	private ViewHolder lastImgViewHolder;

	public FlippedClassDetailListAdapter(List<OutlineAttach> TempList, int TempPos, ResourceItemClickListener TempItemClickListener)
	{
		outlineAttachList = TempList;
		lastClickedIndex = TempPos;
		listener = TempItemClickListener;
	}

	@Override
	public int getItemCount()
	{
		// A null list shows as empty.
		return (outlineAttachList != null) ? outlineAttachList.size() : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.flipped_class_detail_list_item, null);

		ViewHolder viewHolder = new ViewHolder(itemView);

		// A single adapter-wide listener serves every icon.
		viewHolder.resourceImage.setOnClickListener(this);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// The tag and position are refreshed on every bind because holders are recycled across
		// positions.
		holder.resourceImage.setTag(holder);
		holder.resourcePoistion = position;

		setImageBackground(holder, position, position == lastClickedIndex);

		if(position == 0 && firstImgViewHolder == null)
		{
			firstImgViewHolder = holder;
		}

		if(position == outlineAttachList.size() - 1 && lastImgViewHolder == null)
		{
			lastImgViewHolder = holder;
		}
	}

	private void setImageBackground(ViewHolder holder, int PoistionIndex, boolean isClicked)
	{
		// PoistionIndex must be inside the list, otherwise get throws.
		OutlineAttach obj = outlineAttachList.get(PoistionIndex);

		if(isClicked)
		{
			// Type "1" maps to sheet, "2" or "4" to quiz and "3" to reply. Any other string sets
			// no image, so a recycled holder keeps its earlier icon.
			if(obj instanceof LearnTarget)
			{
				LearnTarget learnTargetObj = (LearnTarget) obj;

				if(learnTargetObj.getType().equals("1"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_event_sheet_highlight_01);
				}
				else if(learnTargetObj.getType().equals("2") || learnTargetObj.getType().equals("4"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_event_quiz_highlight_01);
				}
				else if(learnTargetObj.getType().equals("3"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_event_reply_highlight_01);
				}
			}
			else if(obj instanceof LearnResource)
			{
				LearnResource learnResourceObj = (LearnResource) obj;

				// "image" and "file" share the accessory drawable.
				if(learnResourceObj.getDisplayType().equals("video"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_clips_highlight_01);
				}
				else if(learnResourceObj.getDisplayType().equals("pdf"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_pdf_highlight_01);
				}
				else if(learnResourceObj.getDisplayType().equals("image"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_accessory_highlight_01);
				}
				else if(learnResourceObj.getDisplayType().equals("file"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_accessory_highlight_01);
				}
				else if(learnResourceObj.getDisplayType().equals("web"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_webpage_highlight_01);
				}
			}
			else
			{
				// Any other OutlineAttach subtype gets the info icon.
				holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_event_info_highlight_01);
			}

			holder.resourcePointer.setVisibility(View.VISIBLE);
			holder.resourcePoistion = PoistionIndex;

			// Example: built with TempPos 2, the first bind of position 2 clicks its icon, and
			// onClick runs synchronously. The listener then receives item 2 without a user tap,
			// and lastHolder is set.
			if(firstIn)
			{
				holder.resourceImage.performClick();
				firstIn =false;
			}
		}
		else
		{
			if(obj instanceof LearnTarget)
			{
				LearnTarget learnTargetObj = (LearnTarget) obj;

				if(learnTargetObj.getType().equals("1"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_event_sheet_01);
				}
				else if(learnTargetObj.getType().equals("2") || learnTargetObj.getType().equals("4"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_event_quiz_01);
				}
				else if(learnTargetObj.getType().equals("3"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_event_reply_01);
				}
			}
			else if(obj instanceof LearnResource)
			{
				LearnResource learnResourceObj = (LearnResource) obj;

				if(learnResourceObj.getDisplayType().equals("video"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_clips_01);
				}
				else if(learnResourceObj.getDisplayType().equals("pdf"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_pdf_01);
				}
				else if(learnResourceObj.getDisplayType().equals("image"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_accessory_01);
				}
				else if(learnResourceObj.getDisplayType().equals("file"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_accessory_01);
				}
				else if(learnResourceObj.getDisplayType().equals("web"))
				{
					holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_resource_webpage_01);
				}
			}
			else
			{
				holder.resourceImage.setImageResource(R.drawable.flippedclassroom_tags_event_info_01);
			}

			holder.resourcePointer.setVisibility(View.INVISIBLE);
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		ImageView resourcePointer;
		ImageView resourceImage;
		int resourcePoistion;

		public ViewHolder(View view)
		{
			super(view);

			resourceImage = view.findViewById(R.id.resource_image);
			resourcePointer = view.findViewById(R.id.resource_image_pointer);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The holder comes from the tag set in onBindViewHolder.
		ViewHolder holder = (ViewHolder) v.getTag();
		// Cleared here so a later rebind of the selected position does not fire another synthetic
		// click.
		firstIn = false;

		// On the first recorded click there is nothing to unhighlight, so only the listener block
		// below runs.
		if(lastHolder != null)
		{
			lastHolder.resourcePointer.setVisibility(View.INVISIBLE);
			// The old item's normal icon is found by its stored index.
			setImageBackground(lastHolder, lastClickedIndex, false);
			setImageBackground(holder, holder.resourcePoistion, true);
			// RecyclerView binds in a later layout pass, after lastClickedIndex is updated below,
			// so the rebind highlights the tapped position.
			notifyDataSetChanged();

			if(holder.resourcePoistion == outlineAttachList.size() - 1)
			{
				// This cached holder may be a different recycled view from the tapped one, so it
				// is highlighted as well.
				if(lastImgViewHolder != null)
				{
					setImageBackground(lastImgViewHolder, outlineAttachList.size() - 1, true);
				}
			}
		}

		// Index and holder are recorded only here, so with a null listener the selection never
		// moves.
		if(listener != null)
		{
			holder.resourcePointer.setVisibility(View.VISIBLE);
			listener.onResourceClicked(outlineAttachList.get(holder.resourcePoistion), holder.resourcePoistion);
			lastClickedIndex = holder.resourcePoistion;
			lastHolder = holder;
		}
	}
}
