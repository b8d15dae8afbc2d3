/*
 * Base activity for the app's screens; it gives the parent framework class white as the top
 * background color.
 */
package com.zennevio.shnorthvideo.base;

import com.zennevio.atmos.base.AtmosActivity;
import com.zennevio.shnorthvideo.R;

/**
 * 基础的activity
 * 所有个activity应继承此类
 * 注意如果不想继承框架基类，而是直接使用androidAPI自带的activity，建议也应继承于此类
 */

public abstract class BaseActivity extends AtmosActivity {
    @Override
    protected int topBackground() {
        return R.color.white;
    }
}
