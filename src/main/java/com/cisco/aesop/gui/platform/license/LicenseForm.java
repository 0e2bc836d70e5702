package com.cisco.aesop.gui.platform.license;

import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Form bean of the licence list: the device's product id and serial number and its LicenseRow list.
 */
public class LicenseForm extends ActionForm
{
  private String productId = "";
  private String serialNumber = "";
  private List selectedRows;

  public String getProductId() { return productId; }
  public void setProductId(String productId) { this.productId = productId; }
  public String getSerialNumber() { return serialNumber; }
  public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
  public List getSelectedRows() { return selectedRows; }
  public void setSelectedRows(List selectedRows) { this.selectedRows = selectedRows; }
}
