package cn.uc.gamesdk.callback;

/**
 * 用户登录接口,由游戏层实现
 */
public interface IGameUserLogin {

    /**
     * 根据游戏任务名和密码登录，返回登录结果
     * 
     * @param login_name
     *            游戏任务名
     * @param password
     *            密码
     * @return {@link cn.uc.gamesdk.callback.GameUserLoginResult
     *         GameUserLoginResult}登录后的结果包装对象
     * @see cn.uc.gamesdk.callback.GameUserLoginResult GameUserLoginResult
     */
    GameUserLoginResult process(String login_name, String password);
}
