/*
 * Serializable holder for one shipment item's identifying strings, template, two day counts and
 * lists of templates, event statuses and events.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.EventStatus;
import com.belrovik.onetouch.common.model.internal.ShipmentItemEvent;
import com.belrovik.onetouch.common.model.internal.Template;

import java.io.Serializable;
import java.util.List;

public class GetShipmentItemDetailResponse implements Serializable {



    //<editor-fold desc="Variable">

    public String shipment_item_id;
    public String customer;
    public String po;
    public String article_number;
    public String delivery_date;
    public String template_code;
    public String template_description;
    public int actual_date_future_days;
    public int actual_date_pass_days;
    public List<Template> templates;
    public List<EventStatus> event_status;
    public List<ShipmentItemEvent> events;
    /**
     * has_color is a Boolean object, so it can be null as well as true or false, and unboxing a
     * null value throws NullPointerException.
     */
    public Boolean has_color;

    //</editor-fold>
}
