/*
 * Abstract base shared by users and groups. It holds the type code fixed at construction, a unique
 * id, description, namespace, primary extension and E.164 number, language, fax number and three
 * lists, all reached through plain accessors. getProperty answers the keys common to both kinds
 * and returns null for any other key. The subclasses call it last, after their own keys.
 */
package com.cisco.aesop.vmgui.core;

import java.util.ArrayList;

public abstract class AVMUserGroup implements AesopSystemObject
{
        /**
         * Set once in the constructor and read by getType and getProperty; no setter changes it.
         */
        private int m_nType;
        protected String m_sUniqueId;
        private String m_strDescription = "";
        protected String m_sNamespace;
        protected String m_sPrimaryExtension;
        protected String m_sPrimaryE164Number;
        protected String m_sLanguage;
        protected ArrayList m_arrOwnerOfGroups;
        protected ArrayList m_arrMemberOfGroups;
        protected ArrayList m_arrExtensions;
        private String faxNumber;

        public AVMUserGroup (int nType)
        {
                // Every string except language starts as an empty string and every list starts
                // empty. Subclass code such as getExtension can therefore call length() or size()
                // without null checks, until a setter stores null.
                m_nType = nType;
                m_sUniqueId = "";
                m_sNamespace = "";
                m_sLanguage = null;
                m_sPrimaryExtension = "";
                m_sPrimaryE164Number = "";
                faxNumber = "";

                m_arrOwnerOfGroups = new ArrayList();
                m_arrMemberOfGroups = new ArrayList();
                m_arrExtensions = new ArrayList();
        }

        public void dump ()
        {
                System.out.println (m_nType);
                System.out.println (m_sUniqueId);
                System.out.println (m_sNamespace);
                System.out.println (m_sLanguage);
                System.out.println (m_sPrimaryExtension);
                // Prints only the number of owner-of-groups entries, not the entries themselves.
                System.out.println (m_arrOwnerOfGroups.size());
        }

        public int getType ()
        {
                return m_nType;
        }

        public String getUniqueId ()
        {
                return m_sUniqueId;
        }

        public void setUniqueId(String uniqueId)
        {
            m_sUniqueId = uniqueId;
        }

        public String getNamespace ()
        {
                return m_sNamespace;
        }

        public void setNamespace (String namespace)
        {
            this.m_sNamespace = namespace ;
        }

        public String getPrimaryExtension ()
        {
            return m_sPrimaryExtension;
        }

        public void setPrimaryExtension (String sPrimaryExtension)
        {
            this.m_sPrimaryExtension = sPrimaryExtension;
        }

        public String getPrimaryE164Number ()
        {
            return m_sPrimaryE164Number;
        }

        public void setPrimaryE164Number (String sPrimaryE164Number)
        {
            this.m_sPrimaryE164Number = sPrimaryE164Number ;
        }

        public ArrayList getOwnerOfGroups ()
        {
            return m_arrOwnerOfGroups;
        }

        public void setOwnerOfGroups (ArrayList arrOwnerOfGroups)
        {
            // Keeps the caller's list itself, so later edits made through either reference show in
            // both places.
            this.m_arrOwnerOfGroups = arrOwnerOfGroups;
        }

        public String getLanguage ()
        {
            return m_sLanguage;
        }

        public void setLanguage ( String sLang )
        {
            m_sLanguage = sLang;
        }

        public String getFaxNumber ()
        {
            return this.faxNumber;
        }
        
        public void setFaxNumber (String faxNumber)
        {
            this.faxNumber = faxNumber;
        }

        /**
         * Gets the value that the key is mapped to, but also checks our internally
         * mapped values for very common cases first.
         */
        public Object getProperty(String key)
        {
                // Keys compare case-insensitively. The type is boxed as an Integer, so OBJ_USER
                // yields Integer 1001, and any other key returns null.
                if (key.equalsIgnoreCase("uniqueId"))
                {
                        return getUniqueId();
                }
                else if (key.equalsIgnoreCase("type"))
                {
                    return new Integer(getType());
                }
                else if (key.equalsIgnoreCase("description"))
                {
                    return getDescription();
                }
                else
                {
                        return null;
                }
        }

        public String getDescription()
        {
           // Starts as an empty string; setDescription stores whatever it is given, including
           // null.
           return m_strDescription;
        }

        public void setDescription(String description)
        {
           m_strDescription = description;
        }


}
