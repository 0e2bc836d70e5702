/*
 * Adds this subsystem's entries to the GUI menubar and registers the pages it can display.
 * initializeMenubar reads the session's authorization interface and adds only the items the user
 * may use: locations and remote users under the configure menu, and a distribution-lists submenu
 * under voicemail. initializePageConstants builds one Page descriptor per screen key and hands the
 * whole map to the application data in a single call. The lifecycle hooks init and destroy do
 * nothing.
 */
package com.cisco.aesop.gui.entity;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.ArrayList;
import java.util.HashMap;

public class EntitySubsystem extends GUISubsystem
{

    public EntitySubsystem()
    { }

    /**
     * The subsystem keeps no state of its own, so there is nothing to set up here or to release in
     * destroy.
     */
    public void init(GUIApplicationData app_data)
    { }

    public void destroy(GUIApplicationData app_data)
    { }

    /**
     * Adds menu items according to the permissions of the current session. Each optional item is
     * added only when its authorization check passes, so an unauthorized user never sees a link to
     * that page.
     */
    public void initializeMenubar(Menu menu, SessionProperties session_props)
    {
        // Requires that a menubar.configure entry with a submenu is already in the menu; items are
        // appended to that existing submenu.
        Menu config_menu = menu.get("menubar.configure").getSubMenu();
        if (session_props.getCueAAAInterface().isAuthorized("network.location"))
        {
            // The item key menubar.locations is the same key used by the networkLocations page
            // below, which links the menu entry to that page.
            config_menu.add(new MenuItem("menubar.locations", "entity.1",
                    "/SA3/NetworkLocations.do"));
        }
        if (session_props.getCueAAAInterface().isAuthorized("user.remote"))
        {
            config_menu.add(new MenuItem("menubar.remoteusers", "entity.2",
                    "/SA/RemoteUserList.do?submitType=RECONFIGURE"));
        }

        // Collects the distribution-list items in a plain list, which is then wrapped in a Menu
        // and attached as one submenu.
        ArrayList list_menu = new ArrayList();
        // Every user gets the public-list item. The private-list item requires a local account,
        // and the item for other users' private lists requires voicemail.lists.private.view.
        list_menu.add(new MenuItem("menubar.lists.public", "a", "/SA/DListList.do?submitType=RECONFIGURE"));
        if (session_props.getCueAAAInterface().hasLocalAccount())
        {
            list_menu.add(new MenuItem("menubar.lists.private", "b", "/SA/MyPrivateListList.do?submitType=RECONFIGURE"));
        }
        if (session_props.getCueAAAInterface().isAuthorized("voicemail.lists.private.view"))
        {
            list_menu.add(new MenuItem("menubar.lists.other", "c", "/SA/OthersPrivateLists.do?submitType=RECONFIGURE"));
        }
        // lookupOrCreateMenu reuses the voicemail menu if it already exists and creates it
        // otherwise, so this works whether or not another subsystem has added that menu first.
        Menu voicemail_menu = menu.lookupOrCreateMenu("LBL_MBRAPPVML", "g.voicemail");
        voicemail_menu.add(new MenuItem("LBL_MBRAPPVMLDLS", "entity", new Menu(list_menu)));
    }

    /**
     * Maps each screen key to a Page. A Page is built from a title message key, an optional parent
     * breadcrumb, an optional key that matches a menu item added in initializeMenubar, and the JSP
     * to render.
     */
    public void initializePageConstants(GUIApplicationData app_data)
    {
        HashMap map = new HashMap(6);
        Breadcrumb parent_locations = new Breadcrumb();
        parent_locations.setStatic("menubar.configure");
        Breadcrumb parent_dist_list = new Breadcrumb();
        parent_dist_list.setStatic("LBL_MBRAPPVML");
        // Builds a two-level breadcrumb, the voicemail label followed by the distribution-lists
        // label. This matches the menu path built in initializeMenubar.
        Breadcrumb parent_public_list = new Breadcrumb();
        parent_public_list.setStatic("LBL_MBRAPPVML");
        parent_public_list.add("LBL_MBRAPPVMLDLS");

        // The remote user list and network location pages sit under the configure breadcrumb, the
        // same menu their items are added to.
        map.put("sa_RemoteUserList", new Page("profile.remote.users.title", parent_locations, "menubar.remoteusers", "/WEB-INF/screens/entity/RemoteUserList.jsp"));
        map.put("sa3_DListList", new Page("dlist.navigation", parent_public_list, "menubar.lists.public", "/WEB-INF/screens/entity/DListList.jsp"));
        // Edit, member and owner screens pass null for both breadcrumb and menu key. Only the
        // top-level list pages carry navigation context.
        map.put("sa3_OwnersList", new Page("dlist.pub.edit.title", null, null, "/WEB-INF/screens/entity/OwnersList.jsp"));
        map.put("sa3_MembersList", new Page("dlist.pub.edit.title", null, null, "/WEB-INF/screens/entity/MembersList.jsp"));
        map.put("sa3_MembersPrivateList", new Page("dlist.pri.edit.title", null, null, "/WEB-INF/screens/entity/MembersPrivateList.jsp"));
        map.put("sa3_MembersOthersPrivateList", new Page("dlist.pri.edit.title", null, null, "/WEB-INF/screens/entity/MembersOthersPrivateList.jsp"));

        // All four find screens share a title key and the LBL_TLBBTNFIND menu key. They differ
        // only in the JSP they render.
        map.put("sa3_FindDListMember", new Page("LBL_SAPOPFINDPAGE", null, "LBL_TLBBTNFIND", "/WEB-INF/screens/entity/FindDListMember.jsp"));
        map.put("sa3_FindDListMemberResults", new Page("LBL_SAPOPFINDPAGE", null, "LBL_TLBBTNFIND", "/WEB-INF/screens/entity/FindDListMemberResults.jsp"));
        map.put("sa3_FindDListOwner", new Page("LBL_SAPOPFINDPAGE", null, "LBL_TLBBTNFIND", "/WEB-INF/screens/entity/FindDListOwner.jsp"));
        map.put("sa3_FindDListOwnerResults", new Page("LBL_SAPOPFINDPAGE", null, "LBL_TLBBTNFIND", "/WEB-INF/screens/entity/FindDListOwnerResults.jsp"));

        // UserFind and OthersPrivateLists share title, breadcrumb and menu key, so both appear as
        // the same "other private lists" page.
        map.put("sa3_UserFind", new Page("oplist.navigation", parent_public_list, "menubar.lists.other", "/WEB-INF/screens/entity/UserFind.jsp"));
        map.put("sa3_OthersPrivateLists", new Page("oplist.navigation", parent_public_list, "menubar.lists.other", "/WEB-INF/screens/entity/OthersPrivateLists.jsp"));

        map.put("sa3_MyPrivateListList", new Page("umplist.navigation", parent_public_list, "menubar.lists.private", "/WEB-INF/screens/entity/MyPrivateListList.jsp"));

        map.put("sa3_AddPrivateList", new Page("dlist.add.private.title", null, "dlist.add.private.title", "/WEB-INF/screens/entity/AddPrivateList.jsp"));
        map.put("sa3_AddPublicList", new Page("dlist.add.public.title", null, "dlist.add.public.title", "/WEB-INF/screens/entity/AddList.jsp"));

        map.put("sa3_EditList", new Page("dlist.pub.edit.title", null, null, "/WEB-INF/screens/entity/EditList.jsp"));
        map.put("sa3_EditPrivateList", new Page("dlist.pri.edit.title", null, null, "/WEB-INF/screens/entity/EditPrivateList.jsp"));
        map.put("sa3_EditOthersPrivateList", new Page("dlist.pri.edit.title", null, null, "/WEB-INF/screens/entity/EditOthersPrivateList.jsp"));

        map.put("sa_RemoteUserAdd", new Page("profile.remote.users.add", null, "profile.remote.users.add", "/WEB-INF/screens/entity/RemoteUserAdd.jsp"));
        map.put("sa_RemoteUserProfile", new Page("profile.remote.users.edit", null, null, "/WEB-INF/screens/entity/RemoteUserProfile.jsp"));

        map.put("sa3_networkLocations", new Page("networkLocations.title", parent_locations, "menubar.locations", "/WEB-INF/screens/entity/networkLocations.jsp"));
        map.put("sa3_locationProfile", new Page("locationPopup.title", null, null, "/WEB-INF/screens/entity/locationProfile.jsp"));

        //non-subscriber
        map.put("entity_NonSub", new Page("nonsubscriber.title", null, null, "/WEB-INF/screens/entity/AddNonSubscriber.jsp"));

        // The whole map is registered in one call, so each key here must be unique within this
        // subsystem.
        app_data.addPageConstants(map);
    }
}
