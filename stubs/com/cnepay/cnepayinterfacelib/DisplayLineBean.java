// Stand-in for the cnepay device-interface library (not available): the text lines asked of IMposDevice.displayLines.
package com.cnepay.cnepayinterfacelib;

public class DisplayLineBean {
}
