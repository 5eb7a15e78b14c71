// Stand-in for the cnepay device-interface library (not available): what IMposDevice.onLineICProcess reports once the card took the host answer.
package com.cnepay.cnepayinterfacelib;

public class NotifyPBOCData {
}
