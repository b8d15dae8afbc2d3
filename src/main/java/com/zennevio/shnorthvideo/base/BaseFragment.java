package com.zennevio.shnorthvideo.base;

import com.zennevio.atmos.base.AtmosFragment;

/**
 * 基础的fragment
 * 所有fragment应继承于此类
 * 注意如果不想继承框架基类，而是直接使用androidAPI自带的fragment，建议也应继承于此类
 * 但注意support基础包中的fragment建议不继承此类
 */

public abstract class BaseFragment extends AtmosFragment {

}
