package ch.dunes.util.security;

/**
 * TODO
 */
public class PasswordTokenUtils {
}
