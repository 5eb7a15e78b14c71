/*
 * Maps a manufacturer and model to one EnvBeans holding a single power, channel, pair of 16-bit
 * signal values and sample rate. Each supported manufacturer branch accepts only specific models
 * and then sets every field. Unknown manufacturers get exist set to false. checkSamsungModel gates
 * the samsung branch before the per-model values are picked.
 */
package com.symevan.env;

import android.util.Log;

import com.symevan.utils.AudioUtils;

public class EnvParameters {
	
	public static EnvBeans getParameters(String manufacturer, String model){
		
		Log.d("Env", manufacturer+","+model);
		
		EnvBeans mBeans = new EnvBeans();
		
		// A samsung model passes only on an exact case-insensitive match in checkSamsungModel, so
		// the substring tests below act as equality checks. Example: "sm-g7102" passes, uppercases
		// to "SM-G7102" and gets default 0, other 32767, rate 22050.
		if("samsung".equalsIgnoreCase(manufacturer) && checkSamsungModel(model)){
			mBeans.setExist(true);
			
			mBeans.setPower(10000);
			mBeans.setChannel(AudioUtils.CHANNEL_LEFT);
			
			if(model.toUpperCase().indexOf("GT-I9505") >= 0){
				
				mBeans.setDefaultSingal((short) -32768);
				mBeans.setOtherSingal((short) 0);
				mBeans.setSampleRate(16000);
			}
			else if(model.toUpperCase().indexOf("G530H") >= 0 
					|| model.toUpperCase().indexOf("G360H") >= 0 
					|| model.toUpperCase().indexOf("G316HU") >= 0){
				
				mBeans.setDefaultSingal((short) 0);
				mBeans.setOtherSingal((short) -32768);
				mBeans.setSampleRate(22050);
			}
			else if(model.toUpperCase().indexOf("GT-I9508") >= 0
					|| model.toUpperCase().indexOf("SM-G7102") >= 0){
				
				mBeans.setDefaultSingal((short) 0);
				mBeans.setOtherSingal((short) 32767);
				mBeans.setSampleRate(22050);
			}
		}
		else if("nubia".equalsIgnoreCase(manufacturer)){
			// When the manufacturer matches but the model does not, no setter runs and the bean
			// keeps the defaults of a new EnvBeans.
			if("NX503A".equalsIgnoreCase(model)){
				mBeans.setExist(true);
				
				mBeans.setPower(8000);
				mBeans.setChannel(AudioUtils.CHANNEL_LEFT);
				
				mBeans.setDefaultSingal((short) -32768);
				mBeans.setOtherSingal((short) 32767);
				mBeans.setSampleRate(22050);
			}
			
		}
		else if("alps".equalsIgnoreCase(manufacturer)){
			// This prefix match is case-sensitive, unlike the equalsIgnoreCase checks elsewhere.
			if(model.startsWith("109v82")){
				mBeans.setExist(true);
				
				mBeans.setPower(10000);
				mBeans.setChannel(AudioUtils.CHANNEL_RIGHT);
				
				mBeans.setDefaultSingal((short) -32768);
				mBeans.setOtherSingal((short) 32767);
				mBeans.setSampleRate(22050);
			}
		}
		else if("BBK".equalsIgnoreCase(manufacturer)){
			if("vivo Y11".equalsIgnoreCase(model)){
				mBeans.setExist(true);
				
				mBeans.setPower(8000);
				mBeans.setChannel(AudioUtils.CHANNEL_LEFT);
				
				mBeans.setDefaultSingal((short) -32768);
				mBeans.setOtherSingal((short) 32767);
				mBeans.setSampleRate(22050);
			}
		} 
		else if("Xiaomi".equalsIgnoreCase(manufacturer)){
			if("MI 4W".equalsIgnoreCase(model)){
				mBeans.setExist(true);
				
				mBeans.setPower(8000);
				mBeans.setChannel(AudioUtils.CHANNEL_LEFT);
				
				mBeans.setDefaultSingal((short) 32767);
				mBeans.setOtherSingal((short) -32768);
				mBeans.setSampleRate(22050);
			}
		}
		else if("OPPO".equalsIgnoreCase(manufacturer)){
			if("R829T".equalsIgnoreCase(model)){
				mBeans.setExist(true);
				
				mBeans.setPower(8000);
				mBeans.setChannel(AudioUtils.CHANNEL_LEFT);
				
				mBeans.setDefaultSingal((short) 0);
				mBeans.setOtherSingal((short) -32768);
				mBeans.setSampleRate(22050);
				
			}
		} 
		else if("DOOV".equalsIgnoreCase(manufacturer)){
			if("DOOV T35".equalsIgnoreCase(model)){
				mBeans.setExist(true);
				
				mBeans.setPower(10000);
				mBeans.setChannel(AudioUtils.CHANNEL_LEFT);
				
				mBeans.setDefaultSingal((short) -32768);
				mBeans.setOtherSingal((short) 32767);
				mBeans.setSampleRate(22050);
			}
		} 
		else{
			// Reached only for manufacturers not named above; a known manufacturer with an unknown
			// model never reaches this line.
			mBeans.setExist(false);
		}
		
		return mBeans;
	}
	
	/**
	 * Does a case-insensitive exact comparison against six known models; a null model matches none
	 * and returns false.
	 */
	private static boolean checkSamsungModel(String model){
		
		String[] models = {"GT-I9505", "G530H", "G360H", "G316HU", "GT-I9508", "SM-G7102"};
		
		for(String knownModel : models){
			if(knownModel.equalsIgnoreCase(model)) return true;
		}
		
		return  false;
	}
}
