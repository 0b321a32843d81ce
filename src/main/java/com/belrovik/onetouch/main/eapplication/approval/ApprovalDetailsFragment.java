/*
 * Shows the details of one approval item and lets the user approve, reject or defer it.
 * onCreateView reads the arguments and binds the views, then initData asks the server for the
 * detail. The response hands an Approval to putApprovalDetail, which turns detail_summary_xml (or
 * the plain summary) into an HTML page inside a WebView and wires the buttons; taps in the page
 * come back through the JsBridge inner class. Each button handler checks its remark and reason
 * rules, sets require_sso on every ApprovalFragment in the activity, and then either opens an SSO
 * web fragment or submits through check_approval. list_of_expand_value and list_attachment are
 * indexed by numbers written into the HTML, so they are refilled in the same pass that writes the
 * page.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import com.belrovik.onetouch.common.utils.Constants;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalDetailResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.Approval;
import com.belrovik.onetouch.common.model.internal.ApprovalGroup;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LoadingDialog;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Extends ApprovalFragment; the list-based check_approval, alert, showLoginExpired,
 * goToLandingPage and the loading-dialog helpers called here are not defined in this class, so
 * they come from the parent type.
 */
public class ApprovalDetailsFragment extends ApprovalFragment {

    /**
     * approvalId and wf_name are read from the arguments Bundle in onCreateView, while action and
     * bySwipe are only set as fields by newInstance and are not stored in the Bundle.
     */
    String approvalId, wf_name, action;
    /**
     * When true, putApprovalDetail raises the soft keyboard on the remark field and scrolls the
     * page to the bottom after short delays.
     */
    boolean bySwipe;

    /**
     * Called with null when the user confirms a success alert that asks for a refresh, just before
     * this fragment is closed.
     */
    OnStatusChangedListener onSubmitSuccessListener;
    WebView webView;
    TextView titleTV, companyTV, typeTV;
    public TextView approveTV, rejectTV;
    EditText et_remark;
    ChoiceSpinner spin_reject_reason;

    /**
     * Full texts of expandable values. Each value's index is the list size at the moment it is
     * added, which is the number written into its JsBridge.showDetail call, so HTML and list stay
     * aligned.
     */
    List<String> list_of_expand_value = new ArrayList<>();
    /**
     * Copy of the approval's attachment list; the row position m written into each attachment
     * row's onclick is resolved here by JsBridge.showAttachment(String).
     */
    List<ApplicationAttachment> list_attachment = new ArrayList<>();

    LinearLayout contact_item, linearlayout_remark;
    ScrollView sv_main;
    ImageView profileIV;
    TextView nameTV;

    public TextView approval_defer, approval_question;
    public Dialog questionDialog;

    /**
     * Separator indices, as strings, of collapsible sections whose title row is shown; each one
     * gets a showhide call when the page loads.
     */
    List<String> list_collapse = new ArrayList<>();
    /**
     * While false, putApprovalDetail hides the question button.
     */
    boolean isShowQuestionDialog = false;

    /**
     * Question handler whose onSelect does nothing.
     */
    public ApprovalQuestionDialog.OnQuestionSelected questionSelected = new ApprovalQuestionDialog.OnQuestionSelected() {
        @Override
        public void onSelect(String question) {
        }
    };

    // opens the tapped inline image in the photo gallery
    public String sample_jsCode = " \n $(\".cities\").click(function() {\n \tvar url = $(this).attr(\"src\");\n    JsBridge.showImage(url);\n \t\n \n });\n \n\n";

    /**
     * Arguments that must survive in the Bundle go into it; the listener, action and swipe flag
     * are assigned straight onto the new instance.
     */
    public static Fragment newInstance(String wf_name, String approvalId, String avatarID, String auth_require,
                                       OnStatusChangedListener onSubmitSuccessListener, String action, boolean bySwipe) {
        Fragment fragment = new ApprovalDetailsFragment();
        ((ApprovalDetailsFragment) fragment).onSubmitSuccessListener = onSubmitSuccessListener;
        ((ApprovalDetailsFragment) fragment).action = action;
        ((ApprovalDetailsFragment) fragment).bySwipe = bySwipe;
        Bundle args = new Bundle();
        args.putString("wf_name", wf_name);
        args.putString("approvalId", approvalId);
        args.putString("avatarId", avatarID);
        args.putString("auth_require", auth_require);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters from the XML are not
        // applied against a container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.approval_details_fragment, null);

        GALogger.logScreenName(getActivity(), "ApprovalDetails");

        // Read before initData, because getApprovalDetail sends wf_name and approvalId in its
        // request.
        wf_name = getArguments().getString("wf_name");
        approvalId = getArguments().getString("approvalId");

        // Views must be bound before initData, since the response callback writes into them.
        findViewById(root);
        initData();

        return root;
    }

    /**
     * Nothing to do here; views are bound in findViewById and filled in putApprovalDetail.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void findViewById(View root) {
        sv_main = (ScrollView) root.findViewById(R.id.sv_main);

        contact_item = (LinearLayout) root.findViewById(R.id.contact_item);
        profileIV = (ImageView) root.findViewById(R.id.contact_item_profile);
        nameTV = (TextView) root.findViewById(R.id.contact_item_name);
        titleTV = (TextView) root.findViewById(R.id.contact_item_title);
        companyTV = (TextView) root.findViewById(R.id.contact_item_company);

        typeTV = (TextView) root.findViewById(R.id.approvaldetails_type);
        webView = (WebView) root.findViewById(R.id.approvaldetails_webview);
        linearlayout_remark = (LinearLayout) root.findViewById(R.id.linearlayout_remark);
        spin_reject_reason = (ChoiceSpinner) root.findViewById(R.id.spin_reject_reason);
        et_remark = (EditText) root.findViewById(R.id.et_remark);
        approveTV = (TextView) root.findViewById(R.id.approvaldetails_approve);
        rejectTV = (TextView) root.findViewById(R.id.approvaldetails_reject);
        approval_defer = (TextView) root.findViewById(R.id.approval_defer);
        approval_question = (TextView) root.findViewById(R.id.approval_question);

    }

    @Override
    protected void initData() {

        // A non-null runFirstApproval sets isFromEmail. The success path and the non-103 error
        // path of getApprovalDetail reset runFirstApproval to null, so only the next detail opened
        // sees it.
        if(ApprovalFragment.runFirstApproval != null) {
            isFromEmail = true;
        }

        getApprovalDetail();

    }

    /**
     * Tells the parent type this is a detail page rather than a list.
     */
    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * Names the section the parent type uses when it updates the UI.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MYAPPROVALS;
    }

    /**
     * Builds and loads the HTML page for one approval and wires every action button to it. A null
     * approval returns before any view is touched, leaving the page blank.
     */
    private void putApprovalDetail(final Approval a) {

        if (a == null) return;

        // Head and style block left open so more CSS can be appended; it is closed just before the
        // body is added. jQuery is loaded because sample_jsCode uses its click binding. The img
        // rules cap inline images at 200 by 150 pixels.
        String header = "" +
                "<!DOCTYPE HTML>" +
                "<html>" +

                "<head>" +
                "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />" +
                "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url(\"file:///android_asset/fonts/opensans_regular.ttf\")" +
                "} " +
                "body{" +
                "font-family: MyFont;" +
                "font-size:" + "medium" + ";" +
                "text-align: justify;" +
                "}" +
                "tr:nth-child(even) { background-color:#F5F5F5;} " +
                "td{word-wrap:break-word;padding:5px;} " +
                "table {table-layout:fixed;} " +
                " .red{color:#FF0000;}" +
                " .green{color:#008000;}" +
                " .blue{color:#0000FF;}" +
                " .highlight{background-color:#FFF000;}" +
                "img{max-width: 200px;\n" +
                "  max-height: 150px;\n" +
                "  width: expression(this.width > 200 ? \"200px\" : true);\n" +
                "  height: expression(this.height > 150 ? \"150px\" : true);}" +
                "";


        // Extra table CSS, appended only when the type name is exactly CAPEXIT, giving collapsed
        // borders and 35px rows.
        String cssTable = "table {border-collapse: collapse;} " +
                "td {height: 35px; vertical-align:middle;}";

        String content;
        // The contact card is hidden for every approval.
        contact_item.setVisibility(View.GONE);

        if(a.typeName.equals("CAPEXIT")){
            header += cssTable;
        }

        typeTV.setText(a.typeName);

        // Both lists are cleared before the page is rebuilt so the indices written into the new
        // HTML start again at zero.
        list_of_expand_value.clear();
        list_attachment.clear();

        list_attachment.addAll(a.attachment_list);


        // With summary XML the page becomes a table built from it; with an empty string the
        // summary field is used as the body unchanged.
        if (a.detail_summary_xml.length() > 0) {
            content = "<table width='100%' cellpadding='0px' cellspacing='0'>";
            try {
                // escape '&' characters that do not start an entity reference
                String xmlStr = "<datas>" + a.detail_summary_xml.replaceAll("&(?=\\w*)(?!(\\w*;))", "&amp;") + "</datas>";
                InputSource is = new InputSource(new StringReader(xmlStr));

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(is);

                // normalize merges adjacent text nodes so getTextContent returns each value whole.
                doc.getDocumentElement().normalize();

                // Each separator is one section. Its position i in this list becomes the CSS class
                // "section" + i on its rows and the argument to showhide.
                NodeList sepList = doc.getElementsByTagName("separator");

                for (int i = 0; i < sepList.getLength(); i++) {
                    Node node = sepList.item(i);

                    //section start
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element separator = (Element) node;
                        // view="collapse", in any letter case, makes the section collapsible; a
                        // missing attribute reads as an empty string and leaves it expanded.
                        boolean bCollapse = separator.getAttribute("view").equalsIgnoreCase("collapse");

                        NodeList nodes = separator.getChildNodes();
                        boolean dataFound = false;
                        boolean titleFound = false;
                        // Children are scanned in document order, so title, data and attachment
                        // rows appear in the same order as in the XML. Whitespace text nodes match
                        // no name and add nothing, but they still count for the last-child check
                        // below.
                        for (int k = 0; k < nodes.getLength(); k++) {
                            Node n = nodes.item(k);
                            if (n.getNodeName().equals("title")) {
                                titleFound = true;
                                // Only show="N" hides the title row; a missing attribute gives an
                                // empty string, so the title shows. A hidden title still counts as
                                // found for the No data check.
                                boolean bShow = !((Element)n).getAttribute("show").equalsIgnoreCase("N");
                                if (bShow) {
                                    // Html.fromHtml followed by toString strips markup and decodes
                                    // entities, leaving plain text for the cell.
                                    String title = Html.fromHtml(n.getTextContent()).toString();

                                    String onClick = "";
                                    if (bCollapse) {
                                        // Example: a collapsible separator at index 2 gives the
                                        // row onclick showhide(2), an arrow image with class
                                        // section2_img, and "2" in list_collapse.
                                        list_collapse.add(i + "");
                                        onClick = "onclick=\"showhide(" + i + ");\"";
                                    }
                                    // colspan 100 spans the full row, matching the 40 plus 60
                                    // columns used by data rows.
                                    content += "<tr style='color:#FFFFFF;background-color:#555555;' " + onClick + ">";
                                    if (bCollapse) {
                                        content += "<td colspan='100'>" + title + "<img class='section" + i + "_img' style='height:15px;width:25px;float:right;'></td>";
                                    } else {
                                        content += "<td colspan='100'>" + title + "</td>";
                                    }
                                    content += "</tr>";
                                }
                            }
                            else if (n.getNodeName().equals("data")) {
                                final Element data = (Element) n;

                                //section content start
                                if (n.getNodeType() == Node.ELEMENT_NODE) {

                                    String value;
                                    // Data rows carry the section class so showhide can hide or
                                    // show them; the title row does not carry it and stays
                                    // visible.
                                    content += "<tr class='section" + i + "'>";
                                    value = null;
                                    String file_type = null;
                                    String file_name = null;
                                    String onClick = "";
                                    {
                                        // Each data element is expected to have a name child;
                                        // getAttribute on a missing one throws, and the outer
                                        // catch then stops the table at the rows already written.
                                        Node n2 = data.getElementsByTagName("name").item(0);
                                        boolean bShow = !((Element)n2).getAttribute("show").equalsIgnoreCase("N");
                                        // With show="N" the row just opened is closed and a new
                                        // one started with an empty name cell, so the value cell
                                        // lands in that new row, which has no section class.
                                        if(bShow)
                                            content += "<td width=\"50%\" colspan='40'>" + Html.fromHtml(n2.getTextContent()).toString() + "</td>";
                                        else
                                            content += "</tr><tr><td width=\"50%\" colspan='40'></td>";
                                    }

                                    // Three cases: an expand element (Y shows the short text and
                                    // stores the full value, any other text shows the value), no
                                    // value element (treated as an attachment), or a plain value.
                                    if (data.getElementsByTagName("expand").item(0) != null) {
                                        if (data.getElementsByTagName("expand").item(0).getTextContent().equalsIgnoreCase("Y")) {//需要展开的
                                            value = data.getElementsByTagName("short").item(0).getTextContent();
                                            String long_value = data.getElementsByTagName("value").item(0).getTextContent();
                                            // Example: with two expandable values already stored,
                                            // the size is 2, the onclick passes "2", and this long
                                            // value is then added at index 2.
                                            onClick = " onclick='JsBridge.showDetail(\"" + (list_of_expand_value.size()) +"\");'";

                                            list_of_expand_value.add(long_value);
                                        } else {
                                            value = data.getElementsByTagName("value").item(0).getTextContent();
                                        }
                                    } else if (data.getElementsByTagName("value") == null || data.getElementsByTagName("value").getLength() < 1) {//check附件
                                        // An attachment needs file_name, file_type and a non-empty
                                        // filestore_address; without them the cell shows an empty
                                        // value.
                                        if (data.getElementsByTagName("file_name").getLength() > 0 && data.getElementsByTagName("file_type").getLength() > 0 && data.getElementsByTagName("filestore_address").getLength() > 0 && !data.getElementsByTagName("filestore_address").item(0).getTextContent().isEmpty()) {
                                            file_type = data.getElementsByTagName("file_type").item(0).getTextContent();
                                            file_name = data.getElementsByTagName("file_name").item(0).getTextContent();
                                            String fileStoreAdress = data.getElementsByTagName("filestore_address").item(0).getTextContent();
                                            String dmsAddress = "";
                                            if (data.getElementsByTagName("dms_address") != null && data.getElementsByTagName("dms_address").item(0) != null) {
                                                dmsAddress = data.getElementsByTagName("dms_address").item(0).getTextContent();
                                            }
                                            // The download URL is built with the user's token;
                                            // backslashes in the store address become forward
                                            // slashes, and dms_address is an empty string when
                                            // absent.
                                            value = APIService.getDownloadAttachment(((MainActivity)getActivity()).getToken(), file_name, dmsAddress,fileStoreAdress.replace("\\","/"));
                                        } else
                                            value = "";
                                    } else {
                                        value = data.getElementsByTagName("value").item(0).getTextContent();
                                    }
                                    // Attachment cells are only chosen when file_type is set and
                                    // the value is a download URL. png, jpg and jpeg give an
                                    // inline image that sample_jsCode opens in the gallery; pdf,
                                    // doc, docx, xls, xlsx, ppt and pptx give an underlined link
                                    // to showAttachment(url, name); any other type gives the name
                                    // with a not-supported note. Types compare ignoring case, so
                                    // "PDF" is a link. Every other value becomes a plain cell that
                                    // carries the expand onclick, if one was set.
                                    content += file_type !=null && value.contains(Constants.API_DOWNLOAD_ATTACHMENT) ?
                                            !"png".equalsIgnoreCase(file_type) && !"jpg".equalsIgnoreCase(file_type) && !"jpeg".equalsIgnoreCase(file_type) ?
                                                    !"pdf".equalsIgnoreCase(file_type) && !"doc".equalsIgnoreCase(file_type) && !"docx".equalsIgnoreCase(file_type) &&
                                                            !"xls".equalsIgnoreCase(file_type) && !"xlsx".equalsIgnoreCase(file_type) && !"ppt".equalsIgnoreCase(file_type) && !"pptx".equalsIgnoreCase(file_type)?
                                            "<td style='text-align:right;color:#D93639;' width=\"50%\" colspan='60' >"+file_name+"(not support file type)</td>" :
                                                    "<td style='text-align:right; color:#D93639; text-decoration-line: underline;' width=\"50%\" colspan='60' onclick='JsBridge.showAttachment(\"" + value + "\" , \"" + file_name + "\");'>" + file_name + "</td>" :
                                            "<td" + onClick + " style='text-align:right;color:#D93639;' colspan='60'><img class='cities' src='" + value + "'></td>" :
                                            "<td" + onClick + " style='text-align:right;color:#D93639;' width=\"50%\" colspan='60'>" + value + "</td>";

                                    content += "</tr>";
                                }//section content end
                                // Set for every data child, so a section holding only data rows
                                // gets no No data row.
                                dataFound = true;
                            }
                            else if (n.getNodeName().equals("attachment")) {
                                String show = ((Element)n).getAttribute("show");
                                // The attachment block appears only when show is Y and the
                                // approval has attachments; each row calls showAttachment with its
                                // list position m.
                                if (list_attachment.size() > 0 && show.equalsIgnoreCase("Y")) {
                                    content += "<tr><td style='height:20px;color:#FFFFFF;' width='100%' valign='top' colspan='100' bgcolor='#555555'>" + getString(R.string.approvaldetails_attachment_label) + "</td></tr>";
                                    for (int m = 0; m < list_attachment.size(); m++) {
                                        ApplicationAttachment attachment = list_attachment.get(m);
                                        content += "<tr style='height:40px;width:100%;' onclick='JsBridge.showAttachment(\"" + m + "\");'><td colspan='10' valign='middle'><img src='" + attachment.icon + "' style='height:30px;width:30px;'></td><td colspan='90' valign='middle'>" + attachment.getName() + "</td></tr>";
                                    }
                                }
                            }
                            // Checked only at the last child: a section with a title but no data
                            // ends with a No data row that carries the section class, so it
                            // collapses with the section.
                            if (k == nodes.getLength() - 1 && titleFound && !dataFound) {//section without data
                                content += "<tr class='section" + i + "'><td colspan='100' style='text-align:center;vertical-align:middle;'>No data</td></tr>";
                            }
                        }
                    }//section end
                }


            } catch (Exception e) {
                // Parse and build errors are only printed; the table is still closed and whatever
                // rows were built are shown.
                e.printStackTrace();
            }
            content += "</table>";

            content = content + "<script type=\"text/javascript\">";
            // Toggles every row of section i: visible rows are hidden with a down arrow, hidden
            // rows shown with an up arrow, and a section without rows just gets the down arrow.
            // The arrow image names resolve against the base URL given to loadDataWithBaseURL. It
            // ends by calling JsBridge.resize so the WebView's height is recalculated.
            String func = "function showhide(i) {" +
                    "var elements = document.getElementsByClassName('section' + i);" +
                    "var display = 'none';" +
                    "if (elements.length > 0) {" +
                        "if (elements[0].style.display=='none') " +
                        "{display = '';" +
                            "document.getElementsByClassName('section' + i + '_img')[0].src='icon_arrow_up.png'" +
                        "}" +
                        " else {" +
                            "document.getElementsByClassName('section' + i + '_img')[0].src='icon_arrow_down.png'" +
                        "}" +
                        "for (var i = 0; i < elements.length; i ++)" +
                        " {" +
                            "elements[i].style.display = display;" +
                        "}" +
                    "}" +
                    " else {" +
                        "document.getElementsByClassName('section' + i + '_img')[0].src='icon_arrow_down.png'" +
                    "}" +
                    "JsBridge.resize();" +
                    "}";
            content += func;

            // Placed after the table so the inline images already exist when the click handler is
            // bound to them.
            content += sample_jsCode;
            // Rows start visible, so this first showhide per collapsible section hides its rows,
            // making those sections start collapsed.
            for (String i : list_collapse) {
                content += "showhide(" + i + ");";

            }
            content += "</script>";
        } else {
            content = a.summary;
        }

        // JavaScript is needed for showhide, jQuery and the bridge; the name "JsBridge" must match
        // the calls written into the HTML.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "JsBridge");

        int sdk = Build.VERSION.SDK_INT;
        if(sdk < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The dimension is in pixels, so dividing by density gives a size in dp; for example
            // 28px at density 2 gives 14.
            webView.getSettings().setDefaultFontSize((int) (getResources().getDimension(R.dimen.text_normal) / getResources().getDisplayMetrics().density));
        }else{
            webView.getSettings().setDefaultFontSize((int) (getResources().getDimension(R.dimen.text_normal) / getResources().getDisplayMetrics().density));
        }

        header += "</style>" +
                "</head>" +
                "<body style='margin: 0'>";
        header += content;
        header += "</body>" +
                "</html>";

        // After the page finishes loading, the loading dialog is shown for 500 ms, then closed,
        // and the outer ScrollView is moved back to the top.
        webView.loadDataWithBaseURL("file:///android_asset/approval/", header, "text/html", "UTF-8",null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                showLoadingDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeLoadingDialog();
                        sv_main.scrollTo(0,0);
                    }
                }, 500);
            }
        });

        // The remark area is shown only when remarks are allowed; check_approval copies the remark
        // under the same condition.
        if (a.allow_remark.equalsIgnoreCase("Y")) {
            linearlayout_remark.setVisibility(View.VISIBLE);
        } else {
            linearlayout_remark.setVisibility(View.GONE);
        }

        // When rejecting is not allowed the button is greyed and gets no click listener, so
        // tapping it does nothing.
        if (a.allow_reject.equalsIgnoreCase("N")) {
            rejectTV.setBackgroundResource(R.drawable.approvals_main_btn_reject);
            rejectTV.setTextColor(getResources().getColor(R.color.dark_grey));

        } else {
            rejectTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a required reject reason, a remark is checked first. If the reason
                    // spinner is not yet visible, the reasons are loaded and the tap ends, so the
                    // user taps again after choosing. A selected choice's code is then stored on
                    // the approval.
                    if (a.require_reject_reason.equalsIgnoreCase("Y") && et_remark.getText().length() == 0) {
                        alert(getString(R.string.approvaldetails_remark_error));
                        return;
                    } else if (a.require_reject_reason.equalsIgnoreCase("Y")){
                        if (spin_reject_reason.getVisibility()!=View.VISIBLE){
                            alert(getString(R.string.approvaldetails_reject_reason_error));
                            getApprovalRejectReason();
                            return;
                        }
                        Currency currency = (Currency) spin_reject_reason.getChoiceObject();
                        if (currency == null) {
                            alert(getString(R.string.approvaldetails_reject_reason_error));
                            return;
                        }
                        a.reject_reason_code = currency.code;
                    }

                    // Every ApprovalFragment in the activity, this one included, gets the same
                    // require_sso flag before the submit path is chosen.
                    if("Y".equalsIgnoreCase(a.require_sso)){
                        List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
                        for(Fragment list_fragment: list) {
                            if (list_fragment instanceof ApprovalFragment) {
                                ((ApprovalFragment)list_fragment).require_sso = true;
                            }
                        }

                    }else{
                        List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
                        for(Fragment list_fragment: list) {
                            if (list_fragment instanceof ApprovalFragment) {
                                ((ApprovalFragment)list_fragment).require_sso = false;
                            }
                        }
                    }

                    // With SSO required, a known SSO URL and no stored approval access token, the
                    // SSO web page opens instead of submitting; otherwise the reject is submitted
                    // directly as N.
                    if("Y".equalsIgnoreCase(a.require_sso)){
                        if(a.sso_url != null && !a.sso_url.isEmpty()&&
                                SPManager.getApprovalAccessToken(getActivity()).isEmpty()) {

                            // Passes false as the last argument, where the approve handler passes
                            // true.
                            FragmentHelper.startChildFragment(getActivity(), ApprovalWebFragment.newInstance(a.sso_url, a.sso_redirect_url, "ApprovalDetailsFragment", false));

                        }else{
                            check_approval(a, "N");
                        }
                    }else{
                        check_approval(a, "N");
                    }

                }
            });


        }


        // Deferring is wired only when allowed, and needs a remark only when require_defer_remark
        // is Y; otherwise the button keeps its layout visibility.
        if (a.allow_defer.equalsIgnoreCase("Y")) {
            approval_defer.setVisibility(View.VISIBLE);
            approval_defer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (a.require_defer_remark.equalsIgnoreCase("Y") && et_remark.getText().length() == 0) {
                        alert(getString(R.string.approvaldetails_remark_error));
                        return;
                    }
                    check_approval(a, "D");

                }
            });
        }

        if(!isShowQuestionDialog)approval_question.setVisibility(View.GONE);

        // Same flow as rejecting but without a reject reason; submits Y, or opens the SSO page
        // with true as the last argument.
        approveTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (a.require_approve_remark.equalsIgnoreCase("Y") && et_remark.getText().length() == 0) {
                    alert(getString(R.string.approvaldetails_remark_error));
                    return;
                }
                if("Y".equalsIgnoreCase(a.require_sso)){
                    List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
                    for(Fragment list_fragment: list) {
                        if (list_fragment instanceof ApprovalFragment) {
                            ((ApprovalFragment)list_fragment).require_sso = true;
                        }
                    }

                }else{
                    List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
                    for(Fragment list_fragment: list) {
                        if (list_fragment instanceof ApprovalFragment) {
                            ((ApprovalFragment)list_fragment).require_sso = false;
                        }
                    }
                }
                if("Y".equalsIgnoreCase(a.require_sso)){

                    if(a.sso_url != null && !a.sso_url.isEmpty()&&
                            SPManager.getApprovalAccessToken(getActivity()).isEmpty()) {

                        FragmentHelper.startChildFragment(getActivity(), ApprovalWebFragment.newInstance(a.sso_url, a.sso_redirect_url, "ApprovalDetailsFragment", true));

                    }else{
                        check_approval(a, "Y");
                    }
                }else{
                    check_approval(a, "Y");
                }

            }

            });

        // On touch down, after one second the outer view scrolls to the bottom; ScrollView clamps
        // the large offset to its maximum. Returning false lets the EditText still handle the
        // touch for focus and cursor.
        et_remark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    sv_main.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int largeNumber = 999999999;
                            sv_main.scrollTo(0, largeNumber);
                        }
                    }, 1000);
                }
                return false;
            }
        });

        // Focus goes to the remark field first, then the view is scrolled back to the top.
        et_remark.requestFocus();
        sv_main.fullScroll(View.FOCUS_UP);
        sv_main.scrollTo(0, 0);

        // For a swipe-opened item, after 500 ms the keyboard is shown and kept visible, then 500
        // ms later the view scrolls to the bottom.
        if(bySwipe) {
            sv_main.postDelayed(new Runnable() {
                @Override
                public void run() {

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_remark, InputMethodManager.SHOW_IMPLICIT);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    sv_main.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int largeNumber = 999999999;
                            sv_main.scrollTo(0, largeNumber);
                        }
                    }, 500);
                }
            }, 500);
        }
    }

    /**
     * Wraps the single approval in a one-item group list, the form the parent's batch submit
     * takes. The action is Y from approve, N from reject and D from defer; the remark is copied
     * only when remarks are allowed.
     */
    private void check_approval(Approval a, String action) {
        List<ApprovalGroup> list = new ArrayList<ApprovalGroup>();

        ApprovalGroup ag = new ApprovalGroup();
        ag.typeName = a.typeName;
        ag.approvalList = new ArrayList<Approval>();
        if (a.allow_remark.equalsIgnoreCase("Y"))
            a.remark = et_remark.getText().toString();
        a.isSelected = true;
        ag.approvalList.add(a);
        list.add(ag);
        check_approval(list, action, true);
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. With needRefresh, the listener
     * given to newInstance is called and the top fragment closed.
     */
    @Override
    public void submitApprovalsAlert(String message, final boolean needRefresh) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (needRefresh) {
                            onSubmitSuccessListener.OnSuccess(null);
                            FragmentHelper.closeTopFragment(getActivity());
                        }
                    }
                })
                .setCancelable(false)
                ;
        b.create().show();
    }

    /**
     * Sends the token, wf_name, approvalId and the action given to newInstance. On success the
     * auth_require value from the arguments replaces the server's before rendering.
     */
    private void getApprovalDetail() {
        APIService.getApprovalDetail(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String message) {
                        GetApprovalDetailResponse res = (GetApprovalDetailResponse) response;
                        res.approval.auth_require = getArguments().getString("auth_require");
                        putApprovalDetail(res.approval);

                        ApprovalFragment.runFirstApproval = null;
                    }
                }) {
                    @Override
                    public void onError(String message, int errorCode) {
                        // The loading dialog is closed on every error before the error code is
                        // checked.
                        LoadingDialog.close();
                        // 103: login expired
                        if (errorCode == 103) {
                            ApprovalDetailsFragment.this.showLoginExpired();
                        } else {
                            ApprovalFragment.runFirstApproval = null;
                            // After the alert is dismissed the user is sent to the landing page.
                            ApprovalDetailsFragment.this.alert(message, new OnStatusChangedListener() {
                                @Override
                                public void OnSuccess(Object response) {
                                    goToLandingPage();

                                }
                            });
                        }
                    }
                }
                , getToken(), wf_name, approvalId, action);
    }

    /**
     * Loads the reject reasons into the spinner and makes it visible; items are read as Currency
     * objects, showing their name, while the reject handler uses their code.
     */
    private void getApprovalRejectReason() {
        APIService.getApprovalRejectReason(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String message) {

                        spin_reject_reason.setVisibility(View.VISIBLE);
                        spin_reject_reason.setContentList((List)response);
                        spin_reject_reason.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                            @Override
                            public String getChoiceString(Object o) {
                                return ((Currency)o).name;
                            }
                        });
                    }
                }), getToken(), wf_name);
    }

    /**
     * Methods called from the page's JavaScript; those touching the view hierarchy post their work
     * with runOnUiThread.
     */
    class JsBridge {
        @JavascriptInterface
        public void showDetail(String position) {
            // The position string comes from the onclick written in putApprovalDetail and is
            // parsed as an index; the full value is shown as plain text in an alert.
            alert(Html.fromHtml(list_of_expand_value.get(Integer.parseInt(position))).toString());
        }

        @JavascriptInterface
        public void showAttachment(String url, String fileName) {
            // Acts only on URLs containing the attachment download path, as built in
            // putApprovalDetail; others are ignored.
            if(url.contains(Constants.API_DOWNLOAD_ATTACHMENT)){
                openByApproval((MainActivity)getActivity(), url, fileName);
            }

        }

        @JavascriptInterface
        public void showAttachment(String position) {
            // Opens the attachment at the row position written into the HTML, then hides the menu
            // bar on the UI thread.
            ApplicationAttachment a = list_attachment.get(Integer.parseInt(position));
            a.openByApproval((MainActivity)getActivity());

            ((MainActivity)getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity)getActivity()).hideMenuBar(true);
                }
            });


        }



        @JavascriptInterface
        public void resize() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resetting the layout params with a wrap-content height makes the WebView
                    // measure again after sections are shown or hidden.
                    webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                }
            });

        }

        @JavascriptInterface
        public void showImage(String url) {

            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The URL is the tapped image's src, shown in the gallery fragment.
                            Fragment child = MediaPhotoGalleryWithShareFragment.newInstance(url, "", "", "");
                            FragmentHelper.startAttachmentChildFragment((FragmentActivity) getContext(), child, true);
                        }
                    }
            );
        }

    }

    //打开审批附件
    public void openByApproval(final MainActivity activity, String url, final String file_name){
        // Images open in the gallery; other types are downloaded under a loading dialog and opened
        // by type, but only when storage permission is granted. A download error shows the network
        // error alert.
        String file_type = getURLFileType(url);

        if(file_type.equalsIgnoreCase("jpeg")
                || file_type.equalsIgnoreCase("png")
                || file_type.equalsIgnoreCase("jpg")){
            Fragment child = MediaPhotoGalleryWithShareFragment.newInstance(url, "", "");

            FragmentHelper.startAttachmentChildFragment(activity, child, false);
        }else{
            if (OneTouchHelper.checkStoragePermission(activity)) {
                OneTouchHelper.downloadDocuments(url, file_name, new APIService.DownloadFileCallback() {
                    @Override
                    public void onStart() {
                        LoadingDialog.show(activity);

                    }

                    @Override
                    public void onError() {
                        AppHelper.alert(activity, activity.getString(R.string.network_error));
                        LoadingDialog.close();
                    }

                    @Override
                    public void onSuccess(File file) {
                        LoadingDialog.close();

                        OneTouchHelper.openDocuments(activity, file, file_type);

                    }
                });
            }
        }

    }

    private String getURLFileType(String url){
        // The suffix after the last dot is returned, including any query text; "a/photo.JPG" gives
        // "JPG", and a URL without a dot is returned whole.
        String[] url_array = url.split("\\.");
        String file_type = url_array[url_array.length - 1];
        return file_type;
    }

}
