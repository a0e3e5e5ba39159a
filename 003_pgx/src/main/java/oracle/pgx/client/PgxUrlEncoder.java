package oracle.pgx.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import oracle.pgx.common.util.ErrorMessages;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for encoding URLs.
 */
public class PgxUrlEncoder {

    private static final Logger LOG = LoggerFactory.getLogger(PgxUrlEncoder.class);

    /**
     * Encodes a string (e.g., url) using the UTF-8 charset.
     * @param str string to encode
     * @return the encoded url
     */
    public static String encode(String str) {
        if (str == null) {
            return null;
        }

        try {
            String encoded = URLEncoder.encode(str, "UTF-8");
            // java's default x-www-form-urlencoded uses + for whitespaces,
            // but web-server use %20 instead -> replace the + with %20
            return encoded.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this branch is not reached in practice.
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the provided String.format-like pattern string to construct a request URL. The parameters are encoded to be used in a URL request.
     * @param url - String.format-like pattern string that should be used to build the request URL
     * @param params - parameters that should be used to build the request URL
     * @return The request url
     */
    public static String encodeUrl(String url, Object... params) {
        // The pattern itself is not encoded, so it must already be valid in a URL.
        assert !url.contains(" ");

        int expectedParameterCount = StringUtils.countMatches(url, "%s");
        if (expectedParameterCount != params.length) {
            LOG.warn("Request at {} expects {} parameters, but got {}", url, expectedParameterCount, params.length);
        }

        for (int i = 0; i < params.length; i++) {
            validateParameter(url, params[i], i + 1, expectedParameterCount);
            params[i] = encode(params[i].toString());
        }

        return String.format(url, params);
    }

    private static void validateParameter(String url, Object param, int index, int expectedParameterCount) {
        if (param == null) {
            throw new IllegalArgumentException(ErrorMessages.getMessage("URL_PARAMETER_MISMATCH", url, expectedParameterCount, index));
        }
    }
}
