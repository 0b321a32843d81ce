/*
 * Holds one acquisition or quotation line in public string fields, with quantities, prices, totals
 * and dates also kept as text, so the code that reads them does any parsing.
 */
package com.belrovik.onetouch.common.model.internal;

public class AcquisitionItem {

	public String acquisition_id;
	public String quotation_id;
	public String item_id;
	public String item_type;
    public String asset_type_code;
	public String version;
	public String seq;
	public String qty;
	public String unit_price;
	public String currency;
	public String STD;
	public String KOG;
	public String commit_date;
	public String usd_total_amt;
	public Attachment attachment;
    public String model_name;
    public String model_desc;
    public String has_attachment;
    public String dms_address;
    public String filestore_address;
    public String asset_item_code;
    public String quotation_org_file_name;
    public String quotation_temp_file_name;
    public String quotation_file_name;

    /**
     * A non-static inner class, so each instance belongs to an enclosing AcquisitionItem; inside
     * this class the name hides the package's own Attachment type.
     */
    public class Attachment {
        public String file_id;
        public String file_name;
        public String icon;
        public String content_type;
        public String ext;
        public String dms_address;
        public String filestore_address;
    }
}
