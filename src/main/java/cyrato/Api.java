/*
 * Declares the app's server endpoints as annotated interface methods. Every method is marked @POST
 * with a path built from ROUTE, takes a ResultInterface callback first and returns a Rest. An
 * optional body follows, tagged @JSON for a model object or @MULTIPART for a map. Activities call
 * these through oracle(), and the callback gets the raw response string to parse with
 * Application.GSON. Several methods share one path and differ only in the Filter the caller
 * builds.
 */
package cyrato;

import cyrato.lib.oracle.Rest;
import cyrato.lib.oracle.interfaces.ApiAttributes;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Feed;
import cyrato.model.Filter;
import cyrato.model.Handshake;
import cyrato.model.Magazine;
import cyrato.model.User;
import cyrato.model.Voucher;

import java.util.HashMap;

public interface Api extends ApiAttributes {


    /**
     * Annotation values must be compile-time constants. That works here because interface fields
     * are implicitly static final, so ROUTE + "..." folds into a constant string.
     */
    String ROUTE = "https://api.service.example/";

    /**
     * Ends with the post_id query parameter, so callers append a post id to build a full address.
     */
    String BLOG = "https://web.service.example/admin-panel/inner-blog.html?post_id=";

    /**
     * Ends with a ref query parameter, so a referral value is appended after it.
     */
    String SHARE = "https://share.service.example/intro.html?ref=";
    /**
     * Unlike SHARE and BLOG, this has no trailing parameter and is used as-is.
     */
    String SHARE_BLOG = "https://share.service.example/articles";


    //----------------------------user--------------------------------------------------------------------------
    @POST(ROUTE + "users/user/register")
    Rest register(ResultInterface result, @JSON User user);

    @POST(ROUTE + "users/user/validateSMS")
    Rest validateSms(ResultInterface result, @JSON User user);

    @POST(ROUTE + "users/user/login")
    Rest login(ResultInterface result, @JSON User user);

    @POST(ROUTE + "users/user/setAvatar")
    Rest setAvatar(ResultInterface result, @JSON User user);

    @POST(ROUTE + "users/user/setToken")
    Rest setPushToken(ResultInterface result, @JSON User user);

    @POST(ROUTE + "users/user/getProfile")
    Rest getUser(ResultInterface result);

    @POST(ROUTE + "users/user/setProfile")
    Rest setProfile(ResultInterface result, @JSON User user);


    //---------------------------------feed-----------------------------------------------
    @POST(ROUTE + "blog/public/getCategories")
    Rest getBlogCategories(ResultInterface result);

    /**
     * getAllBlogs, getBlogByCategory and getMostViewedBlogs hit the same path, so the Filter
     * decides the result. DataListActivity passes Filter.full() here for its ARTICLE list.
     */
    @POST(ROUTE + "blog/user/getAllPosts")
    Rest getAllBlogs(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE + "blog/user/getAllPosts")
    Rest getBlogByCategory(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE + "blog/user/getAllPosts")
    Rest getMostViewedBlogs(ResultInterface result, @JSON Filter filter);

    /**
     * FeedActivity sends a Feed carrying only post_id to fetch one full post.
     */
    @POST(ROUTE + "v2/user_getOneBlog")
    Rest getPost(ResultInterface result, @JSON Feed feed);

    //---------------------------------magazine-----------------------------------------------
    @POST(ROUTE + "v2/user_getOneMagazine2")
    Rest getMagazine(ResultInterface result, @JSON Magazine magazine);

    /**
     * getMyMagazines, getMagazineByCategory and getAllMagazines share this path. For example, the
     * category variant receives a Filter with mcategory name set.
     */
    @POST(ROUTE + "magazine/public/getMagazines")
    Rest getMyMagazines(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE + "magazine/public/getMCategories")
    Rest getMagazineCategories(ResultInterface result);

    @POST(ROUTE + "magazine/public/getMagazines")
    Rest getMagazineByCategory(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE + "magazine/public/getMagazines")
    Rest getAllMagazines(ResultInterface result, @JSON Filter filter);

    /**
     * Takes no body. The response is parsed into Tags by DataListActivity for its FAVORITE list.
     */
    @POST(ROUTE + "v2/user_getAllFavoriteMagazine2")
    Rest getFavorites(ResultInterface result);

    @POST(ROUTE + "v2/user_favorites")
    Rest setFavorite(ResultInterface result, @JSON Magazine magazine);

    @POST(ROUTE + "v2/user_searchMandB2")
    Rest searchContent(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE + "v2/user_searchByTag2")
    Rest searchByTag(ResultInterface result, @JSON Filter filter);


    // ------------------------------- package ---------------------------------
    @POST(ROUTE + "package/user/getAllPackage")
    Rest getPackages(ResultInterface result);
    

    /**
     * The type is fully qualified because a bare Package would resolve to java.lang.Package.
     */
    @POST(ROUTE + "v2/user_createPayment")
    Rest purchasePackage(ResultInterface result, @JSON cyrato.model.Package pkg);

    //---------------------------------banner-----------------------------------------------
    @POST(ROUTE + "banner/public/get")
    Rest getBanners(ResultInterface result);

    //---------------------------------admin-----------------------------------------------
    @POST(ROUTE + "admins/user/handshake")
    Rest handshake(ResultInterface result, @JSON Handshake handshake);

    //---------------------------------message-----------------------------------------------

    @POST(ROUTE + "messages/user/getAll")
    Rest getUserAdminMessages(ResultInterface result, @JSON Filter filter);



    //---------------------------------upload-----------------------------------------------
    @POST(ROUTE + "upload")
    Rest uploadFile(ResultInterface result, @MULTIPART HashMap<String, Object> multiPart);

    /**
     * LaunchActivity parses this into Payment and stores its subed and remain values before
     * opening the main screen.
     */
    @POST(ROUTE + "v2/isSubscribed")
    Rest isSubscribed(ResultInterface result);

    @POST(ROUTE + "v2/winGift")
    Rest getMyGift(ResultInterface result);

    @POST(ROUTE + "v2/validateVoucher")
    Rest validateVoucher(ResultInterface result, @JSON Voucher voucher);

}
