/*
 * A workflow entry with code, name, type and system, plus an isSelected flag that starts false.
 */
package com.belrovik.onetouch.common.model.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class DelegationType{
    public String code;
    public String name;
    public String type;
    public String system;
    public boolean isSelected = false;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSystem() {
        return system;
    }


    /**
     * Builds a request entry under the keys workflow_code, workflow_name and system, leaving out
     * type and isSelected. A null value drops its key, because org.json removes a key put with
     * null. A JSONException is printed and the partial object is returned.
     */
    public JSONObject getJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("workflow_code", getCode());
            result.put("workflow_name", getName());
            result.put("system", getSystem());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
