// Stand-in for the yeepay mpos support library (not available): the reader parameters kszf.Api reads and updates.
package com.yeepay.mpos.support;

public enum DeviceParamter {
	DeviceParamTrmnlNo,
	DeviceParamFlowNo
}
