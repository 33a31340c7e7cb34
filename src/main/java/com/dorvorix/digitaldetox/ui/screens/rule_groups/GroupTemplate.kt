/*
 * Pairs each rule-group template with string and colour resource ids, a Material icon and a
 * TemplateSection, so one constant carries everything needed to show a template. The constants are
 * declared grouped by section: four in WHAT, then two in WHEN, then two in PHONE. Both entries and
 * ordinal follow this declaration order, so reordering or inserting constants changes ordinals and
 * the order of any iteration over the templates.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Work
import androidx.compose.ui.graphics.vector.ImageVector
import com.dorvorix.digitaldetox.R

/**
 * Templates offered when creating a rule group, each with a title, a description, an icon,
 * a colour and the section it is listed under.
 */
enum class GroupTemplate(
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    val icon: ImageVector,
    @ColorRes val colorRes: Int,
    val section: TemplateSection,
) {
    /**
     * First of the four WHAT templates. Its title and description ids use the template's resource
     * key and the same key with a _description suffix, a pattern every constant here follows.
     */
    FEEDS(
        R.string.ruleGroups_template_feeds,
        R.string.ruleGroups_template_feeds_description,
        Icons.Default.Forum,
        R.color.orange,
        TemplateSection.WHAT,
    ),
    VIDEOS_AND_GAMES(
        R.string.ruleGroups_template_videosAndGames,
        R.string.ruleGroups_template_videosAndGames_description,
        Icons.Default.SportsEsports,
        R.color.green,
        TemplateSection.WHAT,
    ),
    SHOPPING(
        R.string.ruleGroups_template_shopping,
        R.string.ruleGroups_template_shopping_description,
        Icons.Default.ShoppingBag,
        R.color.yellow,
        TemplateSection.WHAT,
    ),
    GAMBLING_AND_PORN(
        R.string.ruleGroups_template_gamblingAndPorn,
        R.string.ruleGroups_template_gamblingAndPorn_description,
        Icons.Default.Block,
        R.color.pink,
        TemplateSection.WHAT,
    ),
    /**
     * NIGHTS_OFF and WORK_HOURS both use R.color.blue, so colour alone does not tell templates
     * apart.
     */
    NIGHTS_OFF(
        R.string.ruleGroups_template_nightsOff,
        R.string.ruleGroups_template_nightsOff_description,
        Icons.Default.Bedtime,
        R.color.blue,
        TemplateSection.WHEN,
    ),
    WORK_HOURS(
        R.string.ruleGroups_template_workHours,
        R.string.ruleGroups_template_workHours_description,
        Icons.Default.Work,
        R.color.blue,
        TemplateSection.WHEN,
    ),
    /**
     * GRAY_ESSENTIALS and EMPTY make up the PHONE section.
     */
    GRAY_ESSENTIALS(
        R.string.ruleGroups_template_grayEssentials,
        R.string.ruleGroups_template_grayEssentials_description,
        Icons.Default.Contrast,
        R.color.purple,
        TemplateSection.PHONE,
    ),
    /**
     * As the last constant, EMPTY has the highest ordinal, 7.
     */
    EMPTY(
        R.string.ruleGroups_template_empty,
        R.string.ruleGroups_template_empty_description,
        Icons.Default.Add,
        R.color.gray,
        TemplateSection.PHONE,
    ),
}
