/*
 * Carries one changed additional-field value for a shipment item detail, along with its level code
 * and index; every field starts null.
 */
package com.belrovik.onetouch.common.model.internal;

public class UpdatedShipmentAdditionalItem {
    public String shipment_item_detail_id = null;
    public String level_code = null;
    public String additional_field_Code = null;
    public String value = null;
    public String index = null;

}
