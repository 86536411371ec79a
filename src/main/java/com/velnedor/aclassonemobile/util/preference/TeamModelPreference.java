/*
 * Keeps the app's account, server, device and product-token settings in the default
 * SharedPreferences through one lazily created instance. getInstance opens the preferences on its
 * first call and passes each stored value back through its setter, which re-saves it, resets the
 * server list and normalises the product-token list. Most getters read the preferences on every
 * call. Only the id and the single product token are also cached in fields, stored under literal
 * keys. Every setter writes with apply(), so a value is readable from the same preferences object
 * right away while the disk write finishes in the background.
 */
package com.velnedor.aclassonemobile.util.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson.UserInfoReadResultGson;
import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson.UserInfoReadResultProductTokenGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.ResultStationGson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds one instance, created only by getInstance, so the static pref is always set before any
 * instance method can run.
 */
public class TeamModelPreference
{
    /*--------------------------------
	 * Public Static Member Variables
	 *-------------------------------*/
    public static final String TEAMMODEL_SERVER_CODE_CN = "china";
    /**
     * Two server code values callers can pass to setTeammodelServerCode; nothing in this class
     * checks the code against them.
     */
    public static final String TEAMMODEL_SERVER_CODE_GLOBAL = "global";

    /*--------------------------------
	 * Private Member Variables
	 *-------------------------------*/
    private static TeamModelPreference instance = null;
    /**
     * Shared by all methods and assigned once, on the first getInstance call.
     */
    private static SharedPreferences pref = null;

    /**
     * Cached copy of the value under the literal key "TEAMMODEL_ACCOUNT_PRODUCT_KEY", loaded with
     * "" when absent and kept in step by setTeamModelAccountProductToken.
     */
    private String teamModelAccountProductToken;
    /**
     * Cached copy of the value under the literal key "TM_ID", loaded with "" when absent and kept
     * in step by setTeammodelId.
     */
    private String teammodelId;

    /*--------------------------------
     * Preference Keys
     *-------------------------------*/
    private static final String PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_LIST_JSON = "pref_key_teammodel_account_product_token_list";
    /**
     * Stored int where -1 means no product token is selected; it is also the read default.
     */
    private static final String PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_SELECTED_INDEX = "pref_key_teammodel_account_product_token_selected_index";
    private static final String PREF_KEY_IMAGE_HEAD_IMAGE_BASE64_STRING = "pref_key_image_head_image_base64_string";
    private static final String PREF_KEY_TEAMMODEL_ACCOUNT_ID = "pref_key_teammodel_account_id";
    private static final String PREF_KEY_TEAMMODEL_ACCOUNT_TOKEN = "pref_key_teammodel_account_token";
    private static final String PREF_KEY_TEAMMODEL_ACCOUNT_EMAIL = "pref_key_teammodel_account_email";
    private static final String PREF_KEY_TEAMMODEL_ACCOUNT_NAME = "pref_key_teammodel_account_name";
    private static final String PREF_KEY_TEAMMODEL_ACCOUNT_NICKNAME = "pref_key_teammodel_account_nickname";
    private static final String PREF_KEY_TEAMMODEL_DEVICE_TOKEN = "pref_key_teammodel_device_token";
    /**
     * Public, unlike most keys, so other code can read or watch this entry directly.
     */
    public static final String PREF_KEY_TEAMMODEL_SERVER_CODE = "pref_key_teammodel_server_code";
    public static final String PREF_KEY_TEAMMODEL_SERVER_LIST_JSON = "pref_key_teammodel_server_list_json";
    private static final String PREF_KEY_TEAMMODEL_SERVER_URL_API = "pref_key_teammodel_server_url_api";
    private static final String PREF_KEY_TEAMMODEL_SERVER_URL_ACCOUNT = "pref_key_teammodel_server_url_account";
    private static final String PREF_KEY_TEAMMODEL_SERVER_URL_SOKRATES = "pref_key_teammodel_server_url_sokrates";
    /**
     * Filled lazily with a random UUID by getTeammodelDeviceId and not reset by clear().
     */
    private static final String PREF_KEY_TEAMMODEL_DEVICE_ID = "pref_key_teammodel_device_id";

	/*--------------------------------
	 * Constructor Methods
	 *-------------------------------*/
    private TeamModelPreference()
    {
    }

    /*--------------------------------
	 * Static Methods
	 *-------------------------------*/
    public static TeamModelPreference getInstance()
    {
        // The first call builds the instance and loads it; later calls return the same object
        // unchanged.
        if (instance == null)
        {
            instance = new TeamModelPreference();

            // Must run before the setter calls below, because every setter writes through pref.
            pref = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
            // Each stored value is read and written back through its own setter; for a missing key
            // the null default is put back, and SharedPreferences treats putString with null as
            // removing the key.
            instance.setTeammodelServerCode(pref.getString(PREF_KEY_TEAMMODEL_SERVER_CODE, null));
            // The cached server list JSON is dropped whenever the instance is first built, so
            // getTeammodelServerList returns null until a new list is set.
            instance.setTeammodelServerList(null);
            instance.setTeammodelServerUrlApi(pref.getString(PREF_KEY_TEAMMODEL_SERVER_URL_API, null));
            instance.setTeammodelServerUrlAccount(pref.getString(PREF_KEY_TEAMMODEL_SERVER_URL_ACCOUNT, null));
            instance.setTeammodelServerUrlSokrates(pref.getString(PREF_KEY_TEAMMODEL_SERVER_URL_SOKRATES, null));
            instance.setTeammodelDeviceToken(pref.getString(PREF_KEY_TEAMMODEL_DEVICE_TOKEN, null));
            instance.setTeammodelAccountId(pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_ID, null));
            instance.setTeammodelAccountToken(pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_TOKEN, null));
            instance.setTeammodelAccountEmail(pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_EMAIL, null));
            instance.setTeammodelAccountName(pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_NAME, null));
            instance.setTeammodelAccountNickname(pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_NICKNAME, null));
            // The stored JSON goes through the String overload, which parses it, so a stored "[]"
            // is removed here; malformed JSON would make Gson throw out of getInstance.
            instance.setTeammodelAccountProductTokenList(pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_LIST_JSON, null));
            // -1 is kept when nothing is saved, meaning no selection.
            instance.setTeammodelAccountProductTokenSelectedIndex(pref.getInt(PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_SELECTED_INDEX, -1));
            instance.setImageHeadBase64String(pref.getString(PREF_KEY_IMAGE_HEAD_IMAGE_BASE64_STRING, null));
            // These two fields default to "" rather than null, so a fresh install yields "" from
            // their getters until set.
            instance.teamModelAccountProductToken = pref.getString("TEAMMODEL_ACCOUNT_PRODUCT_KEY", "");
            instance.teammodelId = pref.getString("TM_ID", "");
        }

        return instance;
    }

    /**
     * Resets the id, server code, server URLs, account data and device token; the server list,
     * device id and selected product-token index are left as they are.
     */
    public void clear()
    {
        clearTeammodelId();
        clearTeammodelServer();
        clearTeammodelServerUrl();
        clearTeammodelAccount();
        clearTeammodelDeviceToken();
    }

    public String getTeammodelId()
    {
        return teammodelId;
    }

    /**
     * Updates the cached field and the stored "TM_ID" entry together, so the getter and a later
     * getInstance agree.
     */
    public void setTeammodelId(String teammodelId)
    {
        this.teammodelId = teammodelId;

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TM_ID", teammodelId);
        editor.apply();
    }

    public void clearTeammodelId()
    {
        setTeammodelId(null);
    }

    public String getTeammodelServerCode()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_SERVER_CODE, null);
    }

    public void setTeammodelServerCode(String serverCode)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_SERVER_CODE, serverCode);
        editor.apply();
    }

    public List<ResultStationGson> getTeammodelServerList()
    {
        // An absent key and an empty string both lead to null, never to an empty list.
        String serverListJson = pref.getString(PREF_KEY_TEAMMODEL_SERVER_LIST_JSON, null);

        if (serverListJson == null || serverListJson.isEmpty())
        {
            return null;
        }

        // Parses a new list on each call, so changes to the returned list are not saved unless
        // passed back to the setter.
        return new Gson().fromJson(serverListJson, new TypeToken<List<ResultStationGson>>()
        {
        }.getType());
    }

    public void setTeammodelServerList(List<ResultStationGson> serverList)
    {
        String serverListJsonString = null;

        // A null or empty list stores null, which removes the key; for example, passing an empty
        // ArrayList makes the getter return null.
        if ((serverList != null) && (serverList.size() > 0))
        {
            serverListJsonString = new Gson().toJson(serverList);
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_SERVER_LIST_JSON, serverListJsonString);
        editor.apply();
    }

    public void clearTeammodelServer()
    {
        // Only the server code is cleared here; the list and URLs have their own clearing paths.
        setTeammodelServerCode(null);
    }

    public String getTeammodelServerUrlApi()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_SERVER_URL_API, null);
    }

    public void setTeammodelServerUrlApi(String serverUrlApi)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_SERVER_URL_API, serverUrlApi);
        editor.apply();
    }

    public String getTeammodelServerUrlAccount()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_SERVER_URL_ACCOUNT, null);
    }

    public void setTeammodelServerUrlAccount(String serverUrlAccount)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_SERVER_URL_ACCOUNT, serverUrlAccount);
        editor.apply();
    }

    public String getTeammodelServerUrlSokrates()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_SERVER_URL_SOKRATES, null);
    }

    public void setTeammodelServerUrlSokrates(String serverUrlSokrates)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_SERVER_URL_SOKRATES, serverUrlSokrates);
        editor.apply();
    }

    /**
     * Removes all three URL keys, each with its own apply().
     */
    public void clearTeammodelServerUrl()
    {
        setTeammodelServerUrlApi(null);
        setTeammodelServerUrlAccount(null);
        setTeammodelServerUrlSokrates(null);
    }

    public String getTeammodelDeviceToken()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_DEVICE_TOKEN, null);
    }

    public void setTeammodelDeviceToken(String deviceToken)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_DEVICE_TOKEN, deviceToken);
        editor.apply();
    }

    /**
     * Returns a stable id for this install: the first call finds no value, makes a random UUID,
     * saves it and returns it, and later calls read the saved value.
     */
    public String getTeammodelDeviceId()
    {
        String deviceId = pref.getString(PREF_KEY_TEAMMODEL_DEVICE_ID, null);

        if (deviceId == null)
        {
            // Generated only when the key is absent; an empty stored string is returned as is.
            deviceId = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_KEY_TEAMMODEL_DEVICE_ID, deviceId);
            editor.apply();
        }

        return deviceId;
    }

    public void clearTeammodelDeviceToken()
    {
        setTeammodelDeviceToken(null);
    }

    public String getTeammodelAccountId()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_ID, null);
    }

    public void setTeammodelAccountId(String accountId)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_ACCOUNT_ID, accountId);
        editor.apply();
    }

    public String getTeammodelAccountToken()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_TOKEN, null);
    }

    public void setTeammodelAccountToken(String accountToken)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_ACCOUNT_TOKEN, accountToken);
        editor.apply();
    }

    public String getTeammodelAccountEmail()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_EMAIL, null);
    }

    public void setTeammodelAccountEmail(String email)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_ACCOUNT_EMAIL, email);
        editor.apply();
    }

    public String getTeammodelAccountName()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_NAME, null);
    }

    public void setTeammodelAccountName(String name)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_ACCOUNT_NAME, name);
        editor.apply();
    }

    public String getTeammodelAccountNickname()
    {
        return pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_NICKNAME, null);
    }

    public void setTeammodelAccountNickname(String nickname)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_ACCOUNT_NICKNAME, nickname);
        editor.apply();
    }

    public String getImageHeadBase64String()
    {
        // Defaults to "" instead of null, so callers get "" when no image is saved or after
        // clear() removes it.
        return pref.getString(PREF_KEY_IMAGE_HEAD_IMAGE_BASE64_STRING, "");
    }

    public void setImageHeadBase64String(String imageHeadBase64String)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_IMAGE_HEAD_IMAGE_BASE64_STRING, imageHeadBase64String);
        editor.apply();
    }

    public List<UserInfoReadResultProductTokenGson> getTeammodelAccountProductTokenList()
    {
        String productTokenListJson = pref.getString(PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_LIST_JSON, null);

        if (productTokenListJson == null || productTokenListJson.isEmpty())
        {
            return null;
        }

        // serializeNulls only changes Gson output, so parsing here behaves like a plain Gson
        // instance.
        return new GsonBuilder().serializeNulls().create().fromJson(productTokenListJson, new TypeToken<List<UserInfoReadResultProductTokenGson>>()
        {
        }.getType());
    }

    /**
     * Takes raw JSON, parses it once only to check that it holds at least one entry, and then
     * stores the original string rather than re-serialising it.
     */
    public void setTeammodelAccountProductTokenList(String productTokenListJson)
    {
        List<UserInfoReadResultProductTokenGson> productTokenList = null;

        if (productTokenListJson != null && !productTokenListJson.isEmpty())
        {
            productTokenList = new GsonBuilder().serializeNulls().create().fromJson(productTokenListJson, new TypeToken<List<UserInfoReadResultProductTokenGson>>()
            {
            }.getType());

            // For example, "[]" parses to an empty list, so null is stored and the key is removed;
            // a JSON "null" parses to null and is removed the same way.
            if (productTokenList == null || productTokenList.size() < 1)
            {
                productTokenListJson = null;
            }
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_LIST_JSON, productTokenListJson);
        editor.apply();
    }

    /**
     * Serialises the list with nulls kept, so the stored JSON includes null fields of each token
     * and the String overload reads it back the same way.
     */
    public void setTeammodelAccountProductTokenList(List<UserInfoReadResultProductTokenGson> postTokenList)
    {
        String productTokenListJsonString = null;

        if ((postTokenList != null) && (postTokenList.size() > 0))
        {
            productTokenListJsonString = new GsonBuilder().serializeNulls().create().toJson(postTokenList);

            if (productTokenListJsonString == null || productTokenListJsonString.isEmpty())
            {
                productTokenListJsonString = null;
            }
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_LIST_JSON, productTokenListJsonString);
        editor.apply();
    }

    public UserInfoReadResultProductTokenGson getTeammodelAccountProductTokenCurrent()
    {
        // -1 short-circuits to null before the list is parsed, and a missing or empty list also
        // gives null.
        if (getTeammodelAccountProductTokenSelectedIndex() == -1)
        {
            return null;
        }

        else if (getTeammodelAccountProductTokenList() == null || getTeammodelAccountProductTokenList().size() < 1)
        {
            return null;
        }

        else
        {
            // Parses the list again and indexes it directly; a saved index at or past the list
            // size, or below -1, makes get throw IndexOutOfBoundsException.
            return getTeammodelAccountProductTokenList().get(getTeammodelAccountProductTokenSelectedIndex());
        }
    }

    public int getTeammodelAccountProductTokenSelectedIndex()
    {
        return pref.getInt(PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_SELECTED_INDEX, -1);
    }

    /**
     * Not checked against the list length; getTeammodelAccountProductTokenCurrent relies on the
     * caller keeping it in range.
     */
    public void setTeammodelAccountProductTokenSelectedIndex(int index)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_KEY_TEAMMODEL_ACCOUNT_PRODUCT_TOKEN_SELECTED_INDEX, index);
        editor.apply();
    }

    public String getTeamModelAccountProductToken() 
    {
        return teamModelAccountProductToken;
    }

    /**
     * Keeps the field and the stored value in step; passing null removes the key, while
     * getInstance would then load "" for the field.
     */
    public void setTeamModelAccountProductToken(String teamModelAccountProductToken) 
    {
        this.teamModelAccountProductToken = teamModelAccountProductToken;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TEAMMODEL_ACCOUNT_PRODUCT_KEY", teamModelAccountProductToken);
        editor.apply();
    }

    /**
     * Writes the five account fields, then the overload below writes them again and also sets the
     * id, so the net effect is the overload's.
     */
    public void updateTeammodelIdAccountInfo(UserInfoReadResultGson userInfoReadResultGson)
    {
        // getInstance() returns this same single object, so these calls act on this instance.
        getInstance().setTeammodelAccountId(userInfoReadResultGson.getId());
        getInstance().setTeammodelAccountEmail(userInfoReadResultGson.getEmail());
        getInstance().setTeammodelAccountName(userInfoReadResultGson.getName());
        getInstance().setTeammodelAccountNickname(userInfoReadResultGson.getNickname());
        getInstance().setTeammodelAccountToken(userInfoReadResultGson.getIdToken());
        this.updateTeammodelIdAccountInfo(userInfoReadResultGson.getId(), userInfoReadResultGson.getIdToken(), userInfoReadResultGson.getName(), userInfoReadResultGson.getNickname(), userInfoReadResultGson.getEmail());
    }

    /**
     * Sets the cached id and "TM_ID" first, then stores the same id as the account id along with
     * token, name, nickname and email.
     */
    public void updateTeammodelIdAccountInfo(String id , String token, String name, String nickname, String email)
    {
        getInstance().setTeammodelId(id);
        getInstance().setTeammodelAccountId(id);
        getInstance().setTeammodelAccountToken(token);
        getInstance().setTeammodelAccountName(name);
        getInstance().setTeammodelAccountNickname(nickname);
        getInstance().setTeammodelAccountEmail(email);
    }

    /**
     * Clears the account keys and the single product token; the selected index and the "TM_ID"
     * entry stay, and clear() resets the latter separately.
     */
    public void clearTeammodelAccount()
    {
        setTeammodelAccountId(null);
        setTeammodelAccountEmail(null);
        setTeammodelAccountName(null);
        setTeammodelAccountNickname(null);
        setTeammodelAccountToken(null);
        setTeamModelAccountProductToken(null);
        // An empty list goes through the list setter, which stores null, so the product-token list
        // key is removed.
        setTeammodelAccountProductTokenList(new ArrayList<>());
        setImageHeadBase64String(null);
    }
}
