/*
 * Declares HTTP endpoints as annotated interface methods. Each method's annotation holds the
 * request URL. Its parameter annotations mark how each argument is supplied: either as a query map
 * or as a value for a {} placeholder in the URL. Every method takes a ResultInterface first and
 * returns Rest. All the annotations keep RUNTIME retention, so they can be read through reflection
 * when a call is built.
 */
package cyrato.lib.oracle.interfaces;

import cyrato.lib.oracle.Rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;

public interface ApiAttributes {

    String ROUTE = "http://";
    int TIMEOUT = 10000;
    int RETRIES = 0;
    boolean CERTIFY = false;

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Rest reverse(ResultInterface resultClass, @QUERYMAP HashMap<String, String> param);

    @GET("https://maps.googleapis.com/maps/api/distancematrix/json")
    Rest calculate(ResultInterface resultClass, @QUERYMAP HashMap<String, String> param);

    @GET("https://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{}.json?access_token={}")
    Rest searchCedar(ResultInterface resultClass, @REPLACE String query, @REPLACE String at);

    @GET("https://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{},{}.json?access_token={}")
    Rest reverseCedar(ResultInterface resultClass, @REPLACE String latitude, @REPLACE String longitude, @REPLACE String at);

    @POST("https://api.cedarmaps.com/v1/token")
    Rest getAccessToken(ResultInterface resultClass, @QUERYMAP HashMap<String, String> param);

    @GET("https://maps.googleapis.com/maps/api/place/nearbysearch/json")
    Rest search(ResultInterface resultClass, @QUERYMAP HashMap<String, String> param);

    /**
     * GET, POST, PUT and DELETE target methods and each carries a single string value.
     */
    @Target(value = ElementType.METHOD)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface GET {
        String value();
    }

    @Target(value = ElementType.METHOD)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface POST {
        String value();
    }

    @Target(value = ElementType.METHOD)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface PUT {
        String value();
    }

    @Target(value = ElementType.METHOD)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface DELETE {
        String value();
    }

    /**
     * QUERY is the only parameter annotation with a value. QUERYMAP, MULTIPART, FORM, JSON and
     * REPLACE are member-less markers.
     */
    @Target(value = ElementType.PARAMETER)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface QUERY {
        String value();
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface QUERYMAP {
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface MULTIPART {
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface FORM {
    }

    /**
     * JSONHEADER is a member-less marker placed on methods rather than parameters.
     */
    @Target(value = ElementType.METHOD)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface JSONHEADER {
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface JSON {
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(value = RetentionPolicy.RUNTIME)
    @interface REPLACE {
    }
}
