/*
 * Carries the request parameters submitType, id and msgUid into the play action. It also carries
 * back to the view the values populateForm fills in: the message type code, the audio and fax
 * flags, the content text, the tab list and the fax identifiers. The TIFF and PNG name fields are
 * plain holders with no logic tied to them here.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class VoicemailPlayMessageForm extends ActionForm {
    private String submitType;
    private String id;
    private int msgUid;
    /**
     * Raw type code from the message. Together with hasAudio and hasFax, it is what getMessageType
     * turns into the type string.
     */
    private int msgType;
    private boolean hasAudio;
    private boolean hasFax;
    /**
     * The play action sets this only for DDR and NDR messages.
     */
    private String msgContent;
    /**
     * A raw list type; the action stores a list of TabButton objects here.
     */
    private ArrayList editTabList;
    private ArrayList tiffFileNames;
    private ArrayList pngFileNames;
    private String tiffFile;
    private String pngFile;
    /**
     * The three fax values are 0 both by default and when the action fails to read a fax part's
     * details.
     */
    private int faxUid;
    private int faxOid;
    private int faxPages;

    public VoicemailPlayMessageForm() {
        super();
    }

    /**
     * Adds no clearing of its own, so field values last as long as this bean instance unless a
     * request parameter or the action overwrites them.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public int getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(int i) {
        msgUid = i;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int i) {
        msgType = i;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String str) {
        msgContent = str;
    }

    public boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean b) {
        hasAudio = b;
    }

    public boolean getHasFax() {
        return hasFax;
    }

    public void setHasFax(boolean b) {
        hasFax = b;
    }

    public ArrayList getEditTabList() {
        return editTabList;
    }

    public void setEditTabList(ArrayList list) {
        editTabList = list;
    }
    
    public ArrayList getTiffFileNames() {
        return tiffFileNames;
    }

    public void setTiffFileNames(ArrayList list) {
        tiffFileNames = list;
    }
    
    public ArrayList getPngFileNames() {
        return pngFileNames;
    }

    public void setPngFileNames(ArrayList list) {
        pngFileNames = list;
    }
    
    public String getTiffFile() {
        return tiffFile;
    }

    public void setTiffFile(String str) {
        tiffFile = str;
    }
    
    public String getPngFile() {
        return pngFile;
    }

    public void setPngFile(String str) {
        pngFile = str;
    }

    public int getFaxUid() {
        return faxUid;
    }

    public void setFaxUid(int i) {
        faxUid = i;
    }

    public int getFaxOid() {
        return faxOid;
    }

    public void setFaxOid(int i) {
        faxOid = i;
    }

    public int getFaxPages() {
        return faxPages;
    }

    public void setFaxPages(int i) {
        faxPages = i;
    }
}
