package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the public list profile page. The submitType and rowsCheck accessors come from
 * ObjectListForm.
 */
public class DListProfileForm extends ObjectListForm {

	private String mode;
	private String description;
	private String name;
	private String number;
	private int type;
	private ArrayList displayType;
	private ArrayList valueType;
	private String pageType;
	private ArrayList members;
    private String id;
    private String owner;
    private AesopEntity aesopEntity;
    private String othersPageTitle;
    private String hiddenAesopEntities;
    /**
     * Java defaults these to false, so everything is read-only until doFormInitialization sets
     * them.
     */
    private boolean allowEditName;
    private boolean allowEditNumber;
    private boolean allowEditDescription;
    private boolean allowSave;
    private boolean allowAddChild;
    private boolean allowRemoveChild;
    
    /**
     * Holds the TabButton entries built by getPublicListProfileTabList.
     */
    private ArrayList editTabList;
	
	/**
	 * Constructor
	 */
	public DListProfileForm() {
		super();
	}

	/**
	 * The reset method should reset only the form fields and not other props
	 */
	public void resetForm() {
		// Restores the defaults: mode "ADD", pageType "PROFILE", type -1, and "" for the text
		// fields. Permission flags, id, entity, members and tab list are left unchanged, so
		// callers must set those separately.
		setSubmitType("");
		mode = "ADD";
		name = "";
		number = "";
		type = -1;
		description = "";
		pageType = "PROFILE";
        owner = "";
        hiddenAesopEntities="";
	}

	/**
	 * The reset method should reset only the form fields and not other props
	 */
	public void reset(ActionMapping map, HttpServletRequest req) {
		// Struts calls reset before populating the form from the request. Browsers send nothing
		// for unchecked boxes, so clearing here stops deselected rows from staying checked. All
		// other fields keep their previous values.
		setRowsCheck(new String[0]);
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String string) {
		mode = string;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String string) {
		description = string;
	}

	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String string) {
		number = string;
	}

	public int getType() {
		return type;
	}

	public void setType(int i) {
		type = i;
	}

	public ArrayList getDisplayType() {
		return displayType;
	}

	public void setDisplayType(ArrayList arrayList) {
		displayType = arrayList;
	}

	public ArrayList getValueType() {
		return valueType;
	}

	public void setValueType(ArrayList arrayList) {
		valueType = arrayList;
	}

	/**
	 * @return the pageType
	 */
	public String getPageType() {
		return pageType;
	}

	/**
	 * @param pageType the pageType to set
	 */
	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	/**
	 * @return the members
	 */
	public ArrayList getMembers() {
		return members;
	}

	public void setMembers(ArrayList members) {
		this.members = members;
	}
	
	public int getMemberCount() {
		// Null members count as zero, so a count can be shown before the members are loaded.
		return (members==null)?0:members.size();
	}

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * @return the aesopEntity
     */
    public AesopEntity getAesopEntity() {
        return aesopEntity;
    }

    /**
     * @param aesopEntity the aesopEntity to set
     */
    public void setAesopEntity(AesopEntity aesopEntity) {
        this.aesopEntity = aesopEntity;
    }

    /**
     * @return the othersPageTitle
     */
    public String getOthersPageTitle() {
        return othersPageTitle;
    }

    /**
     * @param othersPageTitle the othersPageTitle to set
     */
    public void setOthersPageTitle(String othersPageTitle) {
        this.othersPageTitle = othersPageTitle;
    }

    /**
     * @return the hiddenAddEntities
     */
    public String getHiddenAddEntities() {
        // The bean property is hiddenAddEntities, not the field name, and pages must refer to the
        // property name.
        return hiddenAesopEntities;
    }

    /**
     * @param hiddenAddEntities the hiddenAddEntities to set
     */
    public void setHiddenAddEntities(String hiddenAddEntities) {
        this.hiddenAesopEntities = hiddenAddEntities;
    }

    /**
     * @return the allowEditName
     */
    public boolean getAllowEditName() {
        return allowEditName;
    }

    /**
     * @param allowEditName the allowEditName to set
     */
    public void setAllowEditName(boolean allowEditName) {
        this.allowEditName = allowEditName;
    }

    /**
     * @return the allowEditNumber
     */
    public boolean getAllowEditNumber() {
        return allowEditNumber;
    }

    /**
     * @param allowEditNumber the allowEditNumber to set
     */
    public void setAllowEditNumber(boolean allowEditNumber) {
        this.allowEditNumber = allowEditNumber;
    }

    /**
     * @return the allowEditDescription
     */
    public boolean getAllowEditDescription() {
        return allowEditDescription;
    }

    /**
     * @param allowEditDescription the allowEditDescription to set
     */
    public void setAllowEditDescription(boolean allowEditDescription) {
        this.allowEditDescription = allowEditDescription;
    }

    /**
     * @return the allowSave
     */
    public boolean getAllowSave() {
        return allowSave;
    }

    /**
     * @param allowSave the allowSave to set
     */
    public void setAllowSave(boolean allowSave) {
        this.allowSave = allowSave;
    }

    /**
     * @return the allowAddChild
     */
    public boolean getAllowAddChild() {
        return allowAddChild;
    }

    /**
     * @param allowAddChild the allowAddChild to set
     */
    public void setAllowAddChild(boolean allowAddChild) {
        this.allowAddChild = allowAddChild;
    }

    /**
     * @return the allowRemoveChild
     */
    public boolean getAllowRemoveChild() {
        return allowRemoveChild;
    }

    /**
     * @param allowRemoveChild the allowRemoveChild to set
     */
    public void setAllowRemoveChild(boolean allowRemoveChild) {
        this.allowRemoveChild = allowRemoveChild;
    }

    /**
     * @return the editTabList
     */
    public ArrayList getEditTabList() {
        return editTabList;
    }

    /**
     * @param editTabList the editTabList to set
     */
    public void setEditTabList(ArrayList editTabList) {
        this.editTabList = editTabList;
    }
}
