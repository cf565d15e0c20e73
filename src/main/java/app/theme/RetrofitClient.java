package app.theme;

import od.w_2;

import qd.f_2;
import qd.t_2;

import ya.j_2;

public abstract class RetrofitClient {
    public static w_2 retrofit = null;

    public interface ThemeService{
        @f_2("getallthemes")
        od.b_2<j_2> getAllThemes(
                @t_2("timeStamp") String timestamp,
                @t_2("Application_Id") String appId);
    }

    /**
     * Builds a new instance on every call and overwrites the static field with it; nothing here
     * reuses an earlier one.
     */
    public static w_2 createRetrofit() {
        return retrofit = new w_2.b_2()
                .b("http://themes.example/api/v2/")
                .a(pd.a_2.f())
                .d();
    }
}
