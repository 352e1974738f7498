/*
 * Counts taps on each camera-screen button during one camera session. startCamera resets every
 * count through clear, and toTreeMap reports the counts as a key-sorted map. A single shared
 * instance is kept in a nested holder class.
 */
package com.lanveria.ddzcamera;

import java.util.TreeMap;

public class ClickCounter {
	
	private ClickCounter(){};
	
	public static ClickCounter getInstance(){
		// The holder class is loaded on this first call, and JVM class initialisation creates the
		// instance exactly once.
		return ClickCounterHolder.instance;
	}
	
	private int cancel_click_num = 0;
	
	private int takephoto_click_num = 0;
	
	private int switch_camera_click_num = 0;
	
	private int retakephoto_click_num = 0;
	
	private int usephoto_click_num = 0;
	
	private int rotate_left_click_num = 0;
	
	private int rotate_right_click_num = 0;
	
	public void add_cancel(){
		cancel_click_num++;
	}
	
	public void add_takephoto(){
		takephoto_click_num++;
	}
	
	public void add_switchCamera(){
		switch_camera_click_num++;
	}
	
	public void add_retakephoto(){
		retakephoto_click_num++;
	}
	
	public void add_leftRotate(){
		rotate_left_click_num++;
	}
	
	public void add_rightRotate(){
		rotate_right_click_num++;
	}
	
	public void add_usephoto(){
		usephoto_click_num++;
	}
	
	/**
	 * Called by CameraSDK.startCamera on each successful launch, so counts cover a single session.
	 */
	public void clear(){
		cancel_click_num = 0;
		
		takephoto_click_num = 0;
		
		switch_camera_click_num = 0;
		
		retakephoto_click_num = 0;
		
		usephoto_click_num = 0;
		
		rotate_left_click_num = 0;
		
		rotate_right_click_num = 0;
	}
	
	/**
	 * Buttons never tapped are left out, so an empty map means no taps. For example, two photo
	 * taps and one cancel give {PhotoClickBtnID=2, PhotoCloseBtnID=1}, in String key order.
	 */
	public TreeMap<String, Object> toTreeMap(){
		TreeMap<String, Object> treemap = new TreeMap<String, Object>();
		
		if (cancel_click_num > 0) {
			treemap.put("PhotoCloseBtnID", cancel_click_num);
		}
		
		if (takephoto_click_num > 0) {
			treemap.put("PhotoClickBtnID", takephoto_click_num);
		}
		
		if (switch_camera_click_num > 0) {
			treemap.put("PhotoSwitchCameraBtnID", switch_camera_click_num);
		}
		
		if (retakephoto_click_num > 0) {
			treemap.put("PhotoReStartBtnID", retakephoto_click_num);
		}
		
		if (usephoto_click_num > 0) {
			treemap.put("PhotoConfirmBtnID", usephoto_click_num);
		}
		
		if (rotate_left_click_num > 0) {
			treemap.put("PhotoLeftRotateBtnID", rotate_left_click_num);
		}
		
		if (rotate_right_click_num > 0) {
			treemap.put("PhotoRightRotateBtnID", rotate_right_click_num);
		}
		
		return treemap;
	}
	
	private static class ClickCounterHolder{
		public static ClickCounter instance = new ClickCounter();
	}

}
