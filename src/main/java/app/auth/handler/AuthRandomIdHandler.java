package app.auth.handler;

/**
 * Response side of the AuthApi call that names it in @Request; the gateway answers through the
 * handler registered for the request class.
 */
public class AuthRandomIdHandler {
}
