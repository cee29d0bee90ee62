/*
 * Defines the option lists for the theme, screen time and second movement menus, plus the row type
 * constants and request codes. Each list opens with a titled header row and closes with an
 * untitled header, which ConfigAdapter draws as a header with empty text. The lists are top-level
 * values created once, so the same Config objects are handed to every adapter that shows them and
 * keep any enabled value set during binding.
 */
package ch.belvavio.pilot.config

import ch.belvavio.pilot.R

/**
 * Theme rows show only a colored circle: imageId stays at its default NO_ID, so ConfigAdapter
 * clears the image. Only the first theme is free; the rest are enabled only after purchase.
 */
val themesList: ArrayList<Config> = ArrayList<Config>().apply {
    add(
        Config(
            bgColor = 0,
            title_res = R.string.menu_themes_title,
            type = TYPE_HEADER
        )
    )

    // Free themes
    add(
        Config(
            bgColor = R.color.theme1_background_color,
            title_res = R.string.menu_themes_1
        )
    )

    // Commercial themes
    add(
        Config(
            bgColor = R.color.theme2_background_color,
            title_res = R.string.menu_themes_2,
            isPremium = true
        )
    )
    add(
        Config(
            bgColor = R.color.theme3_background_color,
            title_res = R.string.menu_themes_3,
            isPremium = true
        )
    )
    add(
        Config(
            bgColor = R.color.theme4_background_color,
            title_res = R.string.menu_themes_4,
            isPremium = true
        )
    )
    add(
        Config(
            bgColor = R.color.theme5_background_color,
            title_res = R.string.menu_themes_5,
            isPremium = true
        )
    )

    // Color themes

    add(Config(bgColor = R.color.theme6_hand_color, title_res = R.string.menu_themes_6, isPremium = true))
    add(Config(bgColor = R.color.theme7_background_color,title_res = R.string.menu_themes_7, isPremium = true))
    add(Config(bgColor = R.color.theme8_hand_color, title_res = R.string.menu_themes_8, isPremium = true))

    // Special themes
    add(
        Config(
            bgColor = R.color.theme9_hand_color,
            title_res = R.string.menu_themes_9,
            config_id = "stealth_grey_theme",
            isPremium = true
        )
    )
    add(
        Config(
            bgColor = 0,
            type = TYPE_HEADER
        )
    )
}

const val REQ_THEME = 12


/**
 * Screen time rows keep the default circle color and show a clock icon. num_value holds the number
 * in each title's resource name, for example 5 for menu_screentime_5, and is the value a listener
 * can read back.
 */
val screenTimes: ArrayList<Config> = ArrayList<Config>().apply {
    add(
        Config(
            bgColor = 0,
            title_res = ch.belvavio.pilot.R.string.menu_screentime_title,
            type = TYPE_HEADER
        )
    )
    add(
        Config(
            imageId = R.drawable.ic_access_time,

            title_res = R.string.menu_screentime_5,
            num_value = 5
        )
    )
    add(
        Config(
            imageId = R.drawable.ic_access_time,
            title_res = R.string.menu_screentime_10,
            num_value = 10
        )
    )
    add(
        Config(
            imageId = R.drawable.ic_access_time,
            title_res = R.string.menu_screentime_15,
            num_value = 15
        )
    )
    add(
        Config(
            imageId = R.drawable.ic_access_time,
            title_res = R.string.menu_screentime_30,
            num_value = 30
        )
    )
    add(
        Config(
            imageId = R.drawable.ic_access_time,
            title_res = R.string.menu_screentime_60,
            num_value = 60
        )
    )


    add(
        Config(
            bgColor = 0,
            type = TYPE_HEADER
        )
    )

}

/**
 * Second movement rows carry no num_value and are told apart by config_id, which repeats the name
 * of their title resource. Only the first of them is free.
 */
val secondMovements: ArrayList<Config> = ArrayList<Config>().apply {
    add(
        Config(
            bgColor = 0, title_res = R.string.menu_second_movement_title,
            type = TYPE_HEADER
        )
    )
    add(
        Config(imageId = R.drawable.ic_access_time,

            title_res = R.string.menu_second_movement_one_sec, config_id = "menu_second_movement_one_sec"
        )
    )
    add(
        Config(imageId = R.drawable.ic_access_time,

            title_res = R.string.menu_second_movement_one_fifth_sec, config_id = "menu_second_movement_one_fifth_sec",isPremium = true
        )
    )

    add(
        Config(imageId = R.drawable.ic_access_time,

            title_res = R.string.menu_second_movement_fluid, config_id = "menu_second_movement_fluid",isPremium = true
        )
    )

    add(
        Config(
            bgColor = 0,
            type = TYPE_HEADER
        )
    )
}

/**
 * These are the type codes ConfigAdapter compares. A row counts as an item only when its type
 * equals TYPE_ITEM, and Config defaults to it.
 */
const val TYPE_HEADER = 12
const val TYPE_ITEM = 23
/**
 * Matches Config's default imageId, so rows built without an icon compare equal to it.
 */
const val NO_ID = 0
const val REQ_COMPLIC = 70

const val REQ_PROMOTION = 40
const val REQ_SEC_MOVEMENT = 34
const val REQ_SCREEN_TIME = 23
