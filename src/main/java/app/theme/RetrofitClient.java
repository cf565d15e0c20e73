package app.theme;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public abstract class RetrofitClient {
    public static Retrofit retrofit = null;

    public interface ThemeService{
        @GET("getallthemes")
        Call<JsonElement> getAllThemes(
                @Query("timeStamp") String timestamp,
                @Query("Application_Id") String appId);
    }

    /**
     * Builds a new instance on every call and overwrites the static field with it; nothing here
     * reuses an earlier one. The system property "themes.baseUrl" points it at another theme
     * server (e.g. a local one); without it the default address is used.
     */
    public static Retrofit createRetrofit() {
        return retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("themes.baseUrl", "http://themes.example/api/v2/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
