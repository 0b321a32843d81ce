/*
 * Serializable holder whose one field, ticket_list, is a list of OneServiceListItem entries.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.OneServiceListItem;

import java.io.Serializable;
import java.util.List;

public class GetTicketListResponse implements Serializable
{
    public List<OneServiceListItem> ticket_list;

}
