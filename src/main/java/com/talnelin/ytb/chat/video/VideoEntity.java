package com.talnelin.ytb.chat.video;

/**
 * Plain data holder; callers read and write the public fields directly.
 */
public class VideoEntity {
    public int ID;
    public String filePath;//视频路径
    public int duration;//持续时间
    public int size;//文件大小
    public String title;//标题
}
