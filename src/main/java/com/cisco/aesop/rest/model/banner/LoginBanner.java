package com.cisco.aesop.rest.model.banner;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/*
 * LoginBanner resource mapping
 */
@XmlRootElement
@XmlType(namespace="http://banner.model.rest.aesop.cisco.com")
public class LoginBanner extends ManagedBaseElement{
	/**
	 * Banner text, serialized by JAXB together with the inherited resourceURI.
	 */
	private String bannerMessage;

	/**
	 * @return the bannerMessage
	 */
	public String getBannerMessage() {
		return bannerMessage;
	}

	/**
	 * @param bannerMessage the bannerMessage to set
	 */
	public void setBannerMessage(String bannerMessage) {
		this.bannerMessage = bannerMessage;
	}
	

	

}
