/*
 * Picks a camera size from a supported list: getBestPictureSize keeps the current size where
 * allowed, otherwise filters by aspect ratio and calls getBestNearestSize, which finds the closest
 * height and breaks ties using the current size.
 */
package com.lanveria.ddzcamera.core;

import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Algorithm {

	/**
	 * 获取高度离指定高度最近的大小
	 * 
	 * @param supportResolutons 支持的可拍照的大小
	 * @param height 指定的高度
	 * @param current 当前选择的大小
	 * @return 最接近的大小
	 */
	public static Size getBestNearestSize(List<Size> supportResolutons, int height, Size current) {
		// Keys are list indices; the sign of each difference is dropped later, so sizes above and
		// below the target count equally.
		Map<Integer, Integer> differenceInPreviewHeight = new HashMap<Integer, Integer>();
		for (int i = 0; i < supportResolutons.size(); i++) {
			differenceInPreviewHeight.put(i, supportResolutons.get(i).height - height);
		}
		int minDifference = 0;
		int index = 0;
		List<Integer> alternatives = new ArrayList<Integer>();
		// The list must not be empty, since entry 0 seeds the minimum; for heights 480, 720, 1080
		// and target 700 the distances are 220, 20, 380, so index ends at 1.
		minDifference = Math.abs(differenceInPreviewHeight.get(0));
		alternatives.add(0);
		for (int i = 1; i < differenceInPreviewHeight.size(); i++) {
			int difference = Math.abs(differenceInPreviewHeight.get(i));
			if (minDifference > difference) {
				minDifference = difference;
				index = i;
				alternatives.clear();
				alternatives.add(index);
			} else if (minDifference == difference) {
				alternatives.add(i);
			}
		}
		if (alternatives.size() == 1) {
			return supportResolutons.get(index);
		} else {
			// 多个候选时优先选与当前大小相同或宽高比相同的
			float ratio = current.width / (float) current.height;
			// For target 600, heights 480 and 720 tie at 120; the first candidate wins unless a
			// later one matches current exactly or by ratio.
			Size bestSize = supportResolutons.get(alternatives.get(0));
			for (int i = 1; i < alternatives.size(); i++) {
				int id = alternatives.get(i);
				Size size = supportResolutons.get(id);
				if (size.width == current.width && size.height == current.height) {
					bestSize = size;
					break;
				} else if (ratio == size.width / (float) size.height) {
					bestSize = size;
					break;
				}
			}
			return bestSize;
		}
	}

	public static Size getBestPictureSize(List<Size> supportPictureSizes, Size current, Size mPictureSize) {
		// Current is kept if it equals the requested picture size or the device supports it.
		if (mPictureSize.width == current.width && mPictureSize.height == current.height) {
			return current;
		}
		for (Size tmp : supportPictureSizes) {
			if (tmp.width == current.width && tmp.height == current.height) {
				return current;
			}
		}
		Size result = null;
		List<Size> alternatives = new ArrayList<Size>();
		// Ratios are compared as exact floats; with no match the whole supported list is searched.
		for (Size size : supportPictureSizes) {
			if (mPictureSize.width / (float) mPictureSize.height == size.width / (float) size.height) {
				alternatives.add(size);
			}
		}
		if (alternatives.size() > 0) {
			result = Algorithm.getBestNearestSize(alternatives, current.height, current);
		} else {
			result = Algorithm.getBestNearestSize(supportPictureSizes, current.height, current);
		}
		return result;
	}

}
