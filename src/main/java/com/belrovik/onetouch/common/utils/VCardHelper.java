/*
 * Builds vCard text from fields set through the put methods. getVCardString can run after any
 * subset of them and writes a property only for each field that is non-null and non-empty. The
 * version defaults to "3.0" unless putVersion replaces it. Output uses "\n" line endings between
 * BEGIN:VCARD and END:VCARD.
 */
package com.belrovik.onetouch.common.utils;

import com.belrovik.onetouch.common.model.internal.Mobile;

import java.util.ArrayList;

public class VCardHelper {
	private String version = "3.0";
	private String name;
	private String title;
	private String photo;
	private String org_unit;
	private String phone;
	private String email;
	private String address;
	private String note;
	private String whatsApp;
	private String officeWorkPhone;
	private String defaultWorkPhone;
	private String workEmail;
	private String homeEmail;
	private ArrayList<Mobile> mobileArrayList;
	
	public void putName(String name){
		this.name = name;
	}
	
	public void putTitle(String title){
		this.title = title;
	}
	
	public void putOrgUnit(String org_unit){
		this.org_unit = org_unit;
	}
	
	public void putPhone(String phone){
		this.phone = phone;
	}
	
	public void putPhoto(String photo){
		this.photo = photo;
	}
	
	public void putEmail(String email){
		this.email = email;
	}
	
	public void putAddress(String address){
		this.address = address;
	}
	
	public void putVersion(String version){
		this.version = version;
	}
	
	public void putNote(String note){
		this.note = note;
	}

	public void putWhatsApp(String whatsApp){
		this.whatsApp = whatsApp;
	}
	public void putWorkEmail(String workEmail){
		this.workEmail = workEmail;
	}

	public void putHomeEmail(String homeEmail){
		this.homeEmail = homeEmail;
	}

	public void putDefaultWorkPhone(String defaultWorkPhone){
		this.defaultWorkPhone = defaultWorkPhone;
	}

	public void putOfficeWokrPhone(String officeWorkPhone){
		this.officeWorkPhone = officeWorkPhone;
	}

	public void putMobileArrayList(ArrayList<Mobile> mobileArrayList){
		this.mobileArrayList = mobileArrayList;
	}

	private boolean isValidContent(String content){
		if(content == null || content.isEmpty())
			return false;
		return true;
	}

	/**
	 * Backslashes are escaped first so the backslashes added later are not doubled, and CRLF is
	 * replaced before lone LF or CR so one CRLF becomes a single \n. For example a,b;c, a newline,
	 * then d becomes a\,b\;c\nd with literal backslashes.
	 */
	private String escapeText(String value){
		return value.replace("\\", "\\\\").replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n")
				.replace(",", "\\,").replace(";", "\\;");
	}
	
	public String getVCardString(){
		String returnVCardString =	 	"BEGIN:VCARD\n"+
											"VERSION:"+version+"\n";
		
		if(isValidContent(name))
		returnVCardString +=			 	"N:;"+escapeText(name)+";;;\n";
		if(isValidContent(name))
		returnVCardString +=			 	"FN:"+escapeText(name)+"\n";
		if(isValidContent(title))
		returnVCardString +=			 	"TITLE:"+escapeText(title)+"\n";
		if(isValidContent(photo))
		returnVCardString +=			 	"PHOTO;ENCODING=b;TYPE=JPEG:"+photo+"\n";
		if(isValidContent(org_unit))
		returnVCardString +=			 	"ORG:"+escapeText(org_unit)+"\n";
		if(isValidContent(phone))
		returnVCardString +=			 	"TEL;TYPE=work,VOICE:"+phone+"\n";
		if(isValidContent(email))
		returnVCardString +=			 	"EMAIL:"+email+"\n";
		if(isValidContent(address))
		returnVCardString +=			 	"ADR;TYPE=work;type=pref:;;"+escapeText(address)+"\n";
		if(isValidContent(note))
		returnVCardString +=			 	"NOTE:"+note.replace(",", "\\,").replace(";", "\\;")+"\n";
		if(isValidContent(workEmail))
		returnVCardString +=			 	"EMAIL;TYPE=work:"+workEmail+"\n";
		if(isValidContent(homeEmail))
		returnVCardString +=			 	"EMAIL;TYPE=home:"+homeEmail+"\n";
		if(isValidContent(defaultWorkPhone))
		returnVCardString +=			 	"TEL;TYPE=work:"+defaultWorkPhone+"\n";
		// Default and office work phones are both written as TEL;TYPE=work, so with both set the
		// card lists two work numbers.
		if(isValidContent(officeWorkPhone))
			returnVCardString +=			 	"TEL;TYPE=work:"+officeWorkPhone+"\n";
		// One cell line is written per Mobile, using its toString(); a null or empty list writes
		// none.
		if(mobileArrayList != null && mobileArrayList.size() > 0)
			for(Mobile m : mobileArrayList)
				returnVCardString +=			 	"TEL;TYPE=cell:"+m.toString()+"\n";
		if(isValidContent(whatsApp))
			returnVCardString +=			 	"TEL;TYPE=whatsapp:"+whatsApp+"\n";


		returnVCardString +=			 	"END:VCARD\n";

		return returnVCardString;
	}
}
