package app.automation;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class SensitiveTextFilter {
    public static final List<String> SENSITIVE_KEYWORDS = CollectionsKt.listOf(new String[]{"password", "passwd", "passcode", "pin", "otp", "verification", "auth", "account", "permission", "payment", "credit", "bank", "wallet", "identity", "passport", "cvv", "密码", "口令", "验证码", "校验码", "支付", "银行卡", "身份证", "身份验证", "账号", "权限", "指纹", "人脸", "安全码", "密钥", "助记词"});

    public static final boolean isAssistableTextField(boolean multiline, int inputType, String metadata, boolean active, boolean selected, boolean focused) {
        return !multiline && selected && active && focused && (inputType & 15) == 1 && !SetsKt.setOf(new Integer[]{128, 144, 224}).contains(inputType & 0xff0) && !containsSensitiveKeyword(metadata);
    }

    public static final boolean containsSensitiveKeyword(String metadata) {
        String lower = metadata.toLowerCase(Locale.ROOT);
        for (String keyword : SENSITIVE_KEYWORDS) {
            boolean match = false;
            if (Intrinsics.areEqual(keyword, "pin") || Intrinsics.areEqual(keyword, "otp")) {
                // Short keywords must stand alone, not inside a longer word.
                String pattern = "(^|[^a-z])" + keyword + "([^a-z]|$)";
                Pattern pat = Pattern.compile(pattern);
                match = pat.matcher(lower).find();
            } else {
                match = StringsKt.contains(lower, keyword, false);
            }
            if (match) return true;
        }
        return false;
    }
}
