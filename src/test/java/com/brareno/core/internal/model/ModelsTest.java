/*
 * Checks model classes without an SDK: App's choice of image size, MemberValidator's format rules,
 * LocalCd's language lookup, MemberInfo's default feeling, and Gson's filling of nested server
 * models.
 */
package com.brareno.core.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brareno.core.internal.util.Util;
import com.brareno.core.model.YN;

import org.junit.Test;

public class ModelsTest {

    @Test
    public void imageUrlIsTheLargestNotAboveTheSizeElseTheLargest() {
        App app = Util.getGson().fromJson("{\"appId\":7,\"androidYn\":\"Y\",\"titleImgUrls\":"
                + "{\"64\":\"u64\",\"128\":\"u128\",\"256\":\"u256\"}}", App.class);
        assertEquals(YN.Y, app.getAndroidYn());
        // The keys are 64, 128 and 256. For 200 the largest not above it is 128, and for 64 the
        // exact key wins. For 10 no key fits, so the largest, 256, is used. An App with no URLs
        // gives null.
        assertEquals("u128", app.getImageUrl(200));
        assertEquals("u64", app.getImageUrl(64));
        assertEquals("u256", app.getImageUrl(10));
        assertNull(new App().getImageUrl(100));
    }

    @Test
    public void memberAttributesAreValidated() {
        assertTrue(MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, "gamer"));
        // Nicknames of 1 and 13 characters fail while 5 passes. An 8-digit password passes and 7
        // digits fail. An uppercase letter fails an email, and null fails rather than throwing.
        assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, "g"));
        assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, "thirteen-char"));
        assertTrue(MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, "12345678"));
        assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, "1234567"));
        assertTrue(MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, "first.last@mail.example.com"));
        assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, "First@mail.com"));
        assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, null));
    }

    @Test
    public void localCdFallsBackToEnglish() {
        assertEquals(LocalCd.JPN, LocalCd.getLocalCdByLangCd("ja"));
        // A language with no LocalCd of its own, here French, gets English.
        assertEquals(LocalCd.ENG, LocalCd.getLocalCdByLangCd("fr"));
    }

    @Test
    public void feelingDefaultsToThreeSpaces() {
        MemberInfo info = new MemberInfo();
        assertEquals("   ", info.getFeeling());
        info.setFeeling("happy");
        assertEquals("happy", info.getFeeling());
    }

    @Test
    public void gsonFillsTheServersModels() {
        // Nested objects and lists, member and apps here, are filled from the same JSON, with
        // memberId read as a long.
        LoginResult login = Util.getGson().fromJson("{\"accessToken\":\"t0k\",\"requireAdultAuth\":true,"
                + "\"member\":{\"memberId\":42,\"nickname\":\"gamer\"},\"apps\":[{\"appId\":7,\"appTitle\":\"Game\"}]}",
                LoginResult.class);
        assertEquals("t0k", login.getAccessToken());
        assertTrue(login.isRequireAdultAuth());
        assertEquals(42L, login.getMember().getMemberId());
        assertEquals("Game", login.getApps().get(0).getAppTitle());

        Contacts contacts = Util.getGson().fromJson("{\"my\":{\"countryIso\":\"kr\",\"name\":\"Me\"},"
                + "\"friend\":[{\"name\":\"Kim\",\"phoneNumber\":\"010\"}]}", Contacts.class);
        // Contacts is read through its fields, my and friend, directly.
        assertEquals("kr", contacts.my.countryIso);
        assertEquals("Me", contacts.my.name);
        assertEquals("010", contacts.friend.get(0).phoneNumber);
    }
}
