/*
 * Renders a list of HostServiceInfo entries into rows of one inflated layout for an Android list
 * view. The adapter learns the layout's view IDs only through the two setters, so both must be
 * called before the list draws any row. Each row gets the host IP and listen port in the views
 * named by the hidden-field setter, and always gets the class name. The host name and login user
 * are shown only when their IDs are not -1. Rows are reused through convertView, and the TextView
 * fields are overwritten on every getView call rather than kept per row.
 */
package com.velnedor.commonclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.network.metadata.HostServiceInfo;

import java.util.List;

public class ServiceListAdapter extends ArrayAdapter<HostServiceInfo>
                                implements CommonClientInterface, CommonDefineInterface {
    private int serviceListItemLayoutResID;
    private int classNameViewResID;
    private int hostNameViewResID;
    private int userNameViewResID;
    private int hiddenHostIPViewResID;
    private int hiddenServicePortViewResID;
    private List<HostServiceInfo> serviceList;
    private LayoutInflater inflater;
    private HostServiceInfo serviceInfo;
    private TextView classNameText;
    private TextView hostNameText;
    private TextView userNameText;
    private TextView hiddenHostIPText;
    private TextView hiddenHostPortText;

    /**
     * The list is held by reference, so getCount and getView see later changes to it; the base
     * adapter is given the same list.
     */
    public ServiceListAdapter(Context context, int serviceListItemLayoutResID, List<HostServiceInfo> serviceList)
    {
        super(context, serviceListItemLayoutResID, serviceList);
        inflater = LayoutInflater.from(context);
        this.serviceListItemLayoutResID = serviceListItemLayoutResID;
        this.serviceList = serviceList;
    }
    /**
     * Passing -1 for the host or user ID leaves that field unset in each row; the class-name ID
     * has no such check.
     */
    public void setListItemFieldResourceID(int classNameViewResID, int hostNameViewResID,
                                           int userNameViewResID)
    {
        this.classNameViewResID = classNameViewResID;
        this.hostNameViewResID = hostNameViewResID;
        this.userNameViewResID = userNameViewResID;
    }
    public void setListItemHiddenFieldResourceID(int hiddenHostIPViewResID,
                                           int hiddenServicePortViewResID)
    {
        this.hiddenHostIPViewResID = hiddenHostIPViewResID;
        this.hiddenServicePortViewResID = hiddenServicePortViewResID;
    }
    /**
     * Reads the held list directly rather than the base adapter's count.
     */
    public int getCount()
    {
        return serviceList.size();
    }
    public View getView(int position, View convertView, ViewGroup listView)
    {
        View listItemView;

        listItemView = convertView;
        // A recycled row already has the layout, so only a fresh row is inflated.
        if(listItemView == null)
            listItemView = inflater.inflate(serviceListItemLayoutResID, null);
        // A position past the end returns the row without setting any text.
        if(position < serviceList.size())
        {
            serviceInfo = serviceList.get(position);

            hiddenHostIPText = (TextView)listItemView.findViewById(hiddenHostIPViewResID);
            hiddenHostIPText.setText(serviceInfo.getHostIP());
            hiddenHostPortText = (TextView)listItemView.findViewById(hiddenServicePortViewResID);
            hiddenHostPortText.setText(serviceInfo.getListenPort());

            classNameText = (TextView)listItemView.findViewById(classNameViewResID);
            classNameText.setText(serviceInfo.getClassName());

            if(hostNameViewResID != -1)
            {
                hostNameText = (TextView)listItemView.findViewById(hostNameViewResID);
                // A slash is prefixed, e.g. host name pc01 is shown as /pc01; the user name below
                // is shown the same way.
                hostNameText.setText("/" + serviceInfo.getHostName());
            }
            if(userNameViewResID != -1)
            {
                userNameText = (TextView)listItemView.findViewById(userNameViewResID);
                userNameText.setText("/" + serviceInfo.getLoginUser());
            }

        }
        return listItemView;
    }
}
