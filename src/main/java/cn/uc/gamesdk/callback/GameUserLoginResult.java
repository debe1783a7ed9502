package cn.uc.gamesdk.callback;

/**
 * userLogin接口返回结果（结果码和sid）
 */
public class GameUserLoginResult {
    /** 返回结果码 */
    private int _loginResult;
    /** 登录后的sid */
    private String _sid;

    /**
     * default constructor
     */
    public GameUserLoginResult() {

    }

    /**
     * 获取loginResult(登录操作操作码)
     * @return loginResult
     */
    public int getLoginResult() {
        // This is 0 until setLoginResult is called. The class defines no other default.
        return _loginResult;
    }

    /**
     * 设置loginResult(登录操作操作码)
     * @param loginResult 登录操作操作码
     */
    public void setLoginResult(int loginResult) {
        this._loginResult = loginResult;
    }

    /**
     * 获取sid
     * @return 登录后的sid
     */
    public String getSid() {
        // This is null until setSid is called.
        return _sid;
    }

    /**
     * 设置sid
     * @param sid 登录后的sid
     */
    public void setSid(String sid) {
        this._sid = sid;
    }

}
