package ru.ralrarex.app

import org.junit.Test

/** «Написать» в чужом профиле (map/jobs.md §5) через MainActivity. */
class ProfileChatJobsTest : AppTest() {
    @Test
    fun writeOnAnotherUsersProfileOpensTheChatWithThem() {
        server.pollMillis = -1 // пустой долгий опрос чата отвечает сразу
        accept()
        signIn("anna", "anna123")
        click("admin")
        waitText("ОТПИСАТЬСЯ")
        click("НАПИСАТЬ")
        waitText("Привет, Анна!")
        waitGone("ОТПИСАТЬСЯ")
    }
}
