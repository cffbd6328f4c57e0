package com.lorvavia.supports;

/**
 * Messages shown to the user, and the markers the server puts in its replies.
 */
public class NithraBookStore_SupportStrings {
    public static final String noInternet = "No internet connection. Please check your network and try again.";
    public static final String noInternetCon = "No internet connection";
    public static final String serverNotRes = "Server not responding. Please try again later.";
    public static final String loadPlease = "Loading, please wait...";
    public static final String verify = "Verifying, please wait...";
    public static final String otpSentToMobile = "OTP has been sent to your mobile number";
    public static final String enterOtp = "Please enter the OTP";
    public static final String enterCorrectOtp = "Please enter the correct OTP";
    public static final String addToCart = "Added to cart";
    public static final String removeFromCart = "Removed from cart";
    public static final String addToWish = "Added to wishlist";
    public static final String removeFromWish = "Removed from wishlist";
    public static final String addressPrimary = "This address is your primary address and cannot be deleted";
    public static final String noBooks = "No books found";
    public static final String noOrders = "You have not placed any orders yet";
    public static final String noSearch = "No books match your search";
    public static final String noItemInCart = "Your cart is empty";
    public static final String noItemInWish = "Your wishlist is empty";

    /**
     * Markers in the server's replies: a success, a failure or no data, and a category row
     * without sub-categories (its sub_cat value).
     */
    public static final String serverSuccess = "success";
    public static final String serverFailed = "failed";
    public static final String serverSubFailed = "nosubcat";
}
