package com.mf.mpos.zfzf.entity;

/**
 * What readCard reports to onGetReadCardInfo about a card read. The read itself keeps only the
 * card number (for getCardNumber), so this carries nothing yet.
 */
public class CardInfoEntity {
}
