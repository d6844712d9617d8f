/*
 * Callback contract for requests: delivering results or errors, and disabling or enabling actions.
 */
package com.gardelor.model.api;

import org.json.JSONObject;

public interface IDataAvailable {
    public void dataAvailable(Communication identifier, JSONObject result);

    public void dataError(Exception e);

    public void disableActions();

    public void enableActions();
}
