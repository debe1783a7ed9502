package cn.uc.gamesdk.callback;

import cn.uc.gamesdk.open.UCCallbackListener;

/**
 * 游戏SDK回调用户登录接口
 *
 * @param <T>
 */
public interface GameLoginCallback<T> extends IGameUserLogin, UCCallbackListener<T> {
}
