/*
 * A BaseCard that also keeps sub cards in insertion order; the constructors only pass values to
 * BaseCard.
 */
package com.lk.qf.pay.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class Card extends BaseCard implements Serializable {

	/**
	 * Starts empty and is never replaced; AppendCard adds to the end, and getSubCards returns this
	 * same list, so callers' changes show here.
	 */
	private List<BaseCard> mSubCards = new ArrayList<BaseCard>();


	public Card(int id, String mDescription, String mDrawable, String minfo,
                String mtime) {
		super(id, mDescription, mDrawable, minfo, mtime);
	}
	public Card(int id, String mDescription, String mtime ) {
		super(id, mDescription, mtime);
	}

	public void AppendCard(BaseCard mCard)
	{
		mSubCards.add(mCard);
	}

	public List<BaseCard> getSubCards()
	{
		return mSubCards;
	}
}
