/*
 * Builds a hard-coded list of sample video entries. Each entry points at the same cover image and
 * a remote MP4 stream, and building the list touches no network or storage.
 */
package com.zennevio.shnorthvideo.common;

import com.zennevio.shnorthvideo.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class TestData {

    /**
     * Creates a new ArrayList on every call, so callers may change the result without affecting
     * later calls. The method keeps no state, so each call returns the same content.
     */
    public static List<VideoBean> homeVideoList(){
        List<VideoBean> videoList = new ArrayList<>();
        // Each entry passes an empty first argument, the shared cover-image URL second and a video
        // URL third, in that constructor order.
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://stream7.iqilu.com/10339/upload_transcode/202002/18/20200218114723HDu3hhxqIT.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://stream7.iqilu.com/10339/upload_transcode/202002/18/20200218093206z8V1JuPlpe.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://stream7.iqilu.com/10339/upload_transcode/202002/17/20200217101826WjyFCbUXQ2.mp4"));
        // From here on the streams come from a second host with numbered file names.
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/280443.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276982.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276984.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276985.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276986.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276987.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276988.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276989.mp4"));
        // These six entries repeat the video URLs of the six entries just above them, so the list
        // holds seventeen items but only eleven distinct streams.
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276984.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276985.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276986.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276987.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276988.mp4"));
        videoList.add(new VideoBean("","http://g.hiphotos.baidu.com/zhidao/pic/item/7aec54e736d12f2ecfb0917f4dc2d56285356873.jpg","https://v-cdn.zjol.com.cn/276989.mp4"));
        // The list keeps the insertion order above; nothing is shuffled or filtered.
        return videoList;
    }

}
