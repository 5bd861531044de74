/*
 * Plain holder of a recorded video's id, duration, size, title and file path.
 */
package com.drarovan.chatpackage.domain;

/**
 * 录制视频界面VideoEntity.java
 */
public class VideoEntity {
	public int ID;
	public int duration;
    public int size;
    public String title;
    public String filePath;
}
