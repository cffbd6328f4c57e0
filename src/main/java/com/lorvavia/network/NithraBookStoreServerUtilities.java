/*
 * Posts device registration and update details as JSON to a push-notification server and records
 * the server's reply in shared preferences. Each static method builds a JSON body, sends it
 * through NithraBookStore_HttpHandlerClass.makeServiceCall, then parses the reply as a JSON array
 * of objects carrying an "isvalid" integer. Both methods write the same static result and jArray
 * fields, so concurrent calls overwrite each other's values.
 */
package com.lorvavia.network;

import android.content.Context;
import android.net.ParseException;
import android.os.Build;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NithraBookStoreServerUtilities
{
    /**
     * Holds the raw reply of the most recent call from either method; null when the service call
     * returned nothing.
     */
    private static String result;
    private static JSONArray jArray;

    /**
     * Register this account with the server.
     *
     * @param regId    The GCM registration ID for this device.
     * @param email    User email address with which the application is submitted.
     * @param vname    The version name.
     * @param vcode    The version code.
     * @param context  Application's context.
     */
    public static void gcmpost(String regId, String email, String vname, int vcode, Context context)
    {
        NithraBookStore_PrefValue pref =new NithraBookStore_PrefValue();
        NithraBookStore_HttpHandlerClass shh = new NithraBookStore_HttpHandlerClass();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("email", email);
            jObj.put("regId", regId);
            jObj.put("vname", vname);
            jObj.put("vcode", vcode + "");
            jObj.put("andver", Build.VERSION.RELEASE);
            jObj.put("sw", context.getResources().getString(R.string.screen_identification) + "");
            // These screen metrics are read from preferences that must already have been stored
            // elsewhere; this method does not compute them.
            jObj.put("asw", pref.getString(context,"smallestWidth"));
            jObj.put("w", pref.getString(context,"widthPixels"));
            jObj.put("h", pref.getString(context,"heightPixels"));
            jObj.put("d", pref.getString(context,"density"));

        } catch (JSONException e) {
            // A failure here is only logged, so the request is still posted with whatever fields
            // were added before the exception.
            e.printStackTrace();
        }
        result = shh.makeServiceCall("https://push-server.example/appgcm/gcmbooks/register.php", jObj);
        System.out.println(email +" response : "+ result);
        try {
            System.out.println("ERROR----" + result);
            // A null reply leaves every preference unchanged.
            if (result == null) {
                System.out.println("ERROR----" + result + "1");
            } else {
                System.out.println("ERROR----" + result + "2");
                jArray = new JSONArray(result);
                System.out.println("result---/" + result);

                // Each element overwrites the same keys, so the last element's values win; an
                // empty array writes nothing.
                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject jObject = jArray.getJSONObject(i);
                    int isvalid = jObject.getInt("isvalid");
                    // The key embeds the current version code, for example version 12 gives
                    // "isvalid12", so validity is kept per app version.
                    pref.putInt(context,"isvalid" + NithraBookStore_Utils.getVersionCode(context), isvalid);
                    pref.putInt(context,"vcode", NithraBookStore_Utils.getVersionCode(context));
                    // Marks the current version as registered by storing its code under
                    // "fcm_update".
                    pref.putInt(context,"fcm_update", NithraBookStore_Utils.getVersionCode(context));
                }
            }
        } catch (JSONException e) {
            // A reply that is not a JSON array, or an element without an integer "isvalid", ends
            // here; preferences written for earlier elements stay.
            System.out.println("ERROR----" + result + "3");
        } catch (ParseException e) {
            System.out.println("ERROR----" + result + "4");
        }
    }


    /**
     * Update this account with the server.
     *
     * @param context  Application's context.
     * @param vname    The version name.
     * @param vcode    The version code.
     * @param regid    The GCM registration ID for this device.
     */
    public static void gcmupdate(Context context, String vname, int vcode, String regid)
    {
        NithraBookStore_PrefValue pref =new NithraBookStore_PrefValue();
        NithraBookStore_HttpHandlerClass shh = new NithraBookStore_HttpHandlerClass();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("vname", vname);
            jObj.put("vcode", Integer.toString(vcode));
            // The "email" field carries the Android ID here, not an address.
            jObj.put("email", NithraBookStore_Utils.getAndroidId(context) + "");
            jObj.put("regid", regid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = shh.makeServiceCall("https://push-server.example/appgcm/gcmbooks/update.php",jObj);
        System.out.println("response : " + result);
        try {
            System.out.println("ERROR----" + result);
            if (result == null)
            {
                System.out.println("ERROR----" + result + "1");
            }
            else
            {
                System.out.println("ERROR----" + result + "2");
                jArray = new JSONArray(result);
                System.out.println("result---/" + result);
                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // The value is discarded, but a missing or non-integer "isvalid" throws and
                    // skips the "fcm_update" write below.
                    jObject.getInt("isvalid");
                    // Records the current version code so callers comparing "fcm_update" can tell
                    // the update already succeeded.
                    pref.putInt(context,"fcm_update", NithraBookStore_Utils.getVersionCode(context));
                }
            }
        } catch (JSONException e) {
            System.out.println("ERROR----" + result + "3");
        } catch (ParseException e) {
            System.out.println("ERROR----" + result + "4");
        }
    }
}
