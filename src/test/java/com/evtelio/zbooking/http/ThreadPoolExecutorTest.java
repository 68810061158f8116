package com.evtelio.zbooking.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.PwdMd5DESPlus;

import net.nova123.lib.http.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolExecutorTest {

    private final ThreadPoolExecutor mExecutor = ThreadPoolExecutor.getINSTANCE();

    @Test
    public void checkEmailTellsRegisteredFromNew() throws Exception {
        Answer registered = new Answer();
        mExecutor.checkEmail(1, "demo@zbooking.example", registered);
        assertEquals(1, registered.await().value);
        Answer unregistered = new Answer();
        mExecutor.checkEmail(1, "nobody@zbooking.example", unregistered);
        assertEquals(0, unregistered.await().value);
    }

    @Test
    public void loginKeepsTheSessionTokenAndRefusesAWrongPassword() throws Exception {
        NetUser user = new NetUser();
        user.username = "demo@zbooking.example";
        user.password = new PwdMd5DESPlus().encrypt("demo123");
        Answer ok = new Answer();
        mExecutor.login(1, user, ok);
        assertTrue(ok.await().succeeded);
        assertEquals("1", ok.value);
        assertNotNull(HttpConfig.getDefaultConfig().getAuth_token());

        user.password = new PwdMd5DESPlus().encrypt("wrong1");
        Answer wrong = new Answer();
        mExecutor.login(1, user, wrong);
        assertFalse(wrong.await().succeeded);
        assertEquals(1013, wrong.errorCode);
    }
}
