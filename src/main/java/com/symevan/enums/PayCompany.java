package com.symevan.enums;

/**
 * Acquirer channel; selects the key slot and command used for encryption, MAC and key loading.
 */
public enum PayCompany {
	DEFAULT, SLC, SLC_MAC, BXS, ZFT, NJ, SS, SHBF, SHFX, XMPAY, YFT, PAD_SLC, PAD_NJ, PAD_SHBF, PAD_XMPAY
}
