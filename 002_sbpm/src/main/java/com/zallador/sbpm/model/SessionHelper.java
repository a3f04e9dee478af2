package com.zallador.sbpm.model;

import javax.servlet.http.HttpSession;

/**
 * Holds the HTTP session of the request the current thread is serving.
 * The REST layer sets it when a request comes in; providers and adapters
 * read user data (e.g. "currentUserID", "caseUserId", "Cookie") from it.
 */
public final class SessionHelper
{
    private static final ThreadLocal<HttpSession> USER_SESSION = new ThreadLocal<HttpSession>();

    private SessionHelper()
    {
    }

    /**
     * @return the session bound to the current thread, or null if none is bound
     */
    public static HttpSession getUserSession()
    {
        return USER_SESSION.get();
    }

    /**
     * Binds a session to the current thread; null unbinds it.
     *
     * @param session the user's session
     */
    public static void setUserSession(HttpSession session)
    {
        if (session == null)
        {
            USER_SESSION.remove();
        }
        else
        {
            USER_SESSION.set(session);
        }
    }
}
