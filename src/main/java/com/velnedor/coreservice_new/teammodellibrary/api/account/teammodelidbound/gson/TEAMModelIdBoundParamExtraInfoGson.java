package com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.gson;

/**
 * Extra information sent with a bind request, as the "extraInfo" object.
 */
public class TEAMModelIdBoundParamExtraInfoGson {

    public TEAMModelIdBoundParamExtraInfoGson() {
    }
}
