/*
 * Groups ConferenceBridge entries into two separate lists, named number and message, as the server
 * sends them.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.ConferenceBridge;

import java.io.Serializable;
import java.util.List;

public class ConferenceBridgeResponse implements Serializable {

    public List<ConferenceBridge> number;
    public List<ConferenceBridge> message;
}
