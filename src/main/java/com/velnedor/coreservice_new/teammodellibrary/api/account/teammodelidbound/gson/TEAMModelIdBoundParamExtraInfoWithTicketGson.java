package com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Extra information naming, by a ticket, the signed-in account that a third-party id is bound to.
 */
public class TEAMModelIdBoundParamExtraInfoWithTicketGson extends TEAMModelIdBoundParamExtraInfoGson {

    @SerializedName("ticket")
    private String ticket;

    public TEAMModelIdBoundParamExtraInfoWithTicketGson() {
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
