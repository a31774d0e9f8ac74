package kr.co.garrolia.common;

public class ApplicationData
{
	/** 0 takes photos, 1 records video. */
	public static int cameramode = 0;
}
