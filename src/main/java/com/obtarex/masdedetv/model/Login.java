package com.obtarex.masdedetv.model;

/**
 * Login form state. captcha holds the captcha image URL after checkLogin and the typed answer
 * when the form is sent; token is the page's CSRF "_token" meta.
 */
public class Login {
    private String username;
    private String password;
    private String captcha;
    private String token;
    private boolean logged;

    public Login() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }
}
