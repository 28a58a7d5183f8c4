/*
 * Defines the app's fixed colour palette as top-level Compose Color constants, grouped into brand,
 * background, text, border and status colours. Several semantic and alias values point at earlier
 * constants rather than new hex literals, so editing a base colour such as BrandBlue also changes
 * InfoBlue and brandBlue. Theme.kt builds its light scheme from these, and the lowercase names
 * give screens a second set of names for the same values.
 */
package com.galrira.bakerymaster.ui.theme

import androidx.compose.ui.graphics.Color

// ── Brand palette ─────────────────────────────────────────────────────────────

val BrandBlue        = Color(0xFF0284C7)  // Azul Padaria
/**
 * Each literal is ARGB hex: the leading FF means fully opaque and the last six digits are the RGB
 * value.
 */
val BrandBlueDark    = Color(0xFF0369A1)  // azul escuro
val BrandBlueDeep    = Color(0xFF0C4A6E)  // azul muito escuro
val BrandCyan        = Color(0xFF0EA5E9)  // Azul Céu
val BrandCyanLight   = Color(0xFFE0F2FE)  // fundo suave azul
val BrandAmber       = Color(0xFFD97706)  // Amarelo Miolo
val BrandAmberLight  = Color(0xFFFEF3C7)  // fundo suave âmbar

// ── Backgrounds ───────────────────────────────────────────────────────────────

val AppBackground    = Color(0xFFF8FAFC)  // slate-50
/**
 * CardBackground and SurfaceElevated are both opaque white but are separate values, so editing one
 * leaves the other unchanged.
 */
val CardBackground   = Color(0xFFFFFFFF)
val SurfaceElevated  = Color(0xFFFFFFFF)

// ── Text ──────────────────────────────────────────────────────────────────────

val TextPrimary      = Color(0xFF0F172A)  // slate-900
val TextSecondary    = Color(0xFF334155)  // slate-700
val TextMuted        = Color(0xFF64748B)  // slate-500
val TextOnBrand      = Color(0xFFFFFFFF)

// ── Border ────────────────────────────────────────────────────────────────────

val BorderSubtle     = Color(0xFFE2E8F0)
val BorderMedium     = Color(0xFFCBD5E1)

// ── Semantic: Success ─────────────────────────────────────────────────────────

val SuccessGreen     = Color(0xFF16A34A)
val SuccessBg        = Color(0xFFDCFCE7)
val SuccessText      = Color(0xFF14532D)

// ── Semantic: Danger ──────────────────────────────────────────────────────────

val DangerRed        = Color(0xFFDC2626)
val DangerBg         = Color(0xFFFEE2E2)
val DangerText       = Color(0xFF7F1D1D)

// ── Semantic: Warning ─────────────────────────────────────────────────────────

val WarningAmber     = BrandAmber
/**
 * WarningAmber follows any change to BrandAmber, but WarningBg repeats BrandAmberLight's literal
 * instead of referencing it, so it does not follow.
 */
val WarningBg        = Color(0xFFFEF3C7)
val WarningText      = Color(0xFF78350F)

// ── Semantic: Info ────────────────────────────────────────────────────────────

val InfoBlue         = BrandBlue
/**
 * InfoBlue and InfoBg are references to brand constants, so the info style changes with the brand
 * palette.
 */
val InfoBg           = BrandCyanLight
val InfoText         = Color(0xFF075985)

// ── Lowercase aliases: the screens import these names (JvmName: their getters would clash) ──

@get:JvmName("appBackgroundAlias") val appBackground    = AppBackground
/**
 * On the JVM, appBackground and AppBackground would both compile to a getter named
 * getAppBackground in the same file class, so each alias getter gets a distinct name. Top-level
 * properties in one file are initialised in the order they appear, so each alias must stay below
 * the constant it copies.
 */
@get:JvmName("brandBlueAlias") val brandBlue        = BrandBlue
@get:JvmName("brandBlueDarkAlias") val brandBlueDark    = BrandBlueDark
@get:JvmName("brandBlueDeepAlias") val brandBlueDeep    = BrandBlueDeep
@get:JvmName("brandCyanLightAlias") val brandCyanLight   = BrandCyanLight
@get:JvmName("brandAmberAlias") val brandAmber       = BrandAmber
@get:JvmName("cardBackgroundAlias") val cardBackground   = CardBackground
@get:JvmName("textPrimaryAlias") val textPrimary      = TextPrimary
@get:JvmName("textSecondaryAlias") val textSecondary    = TextSecondary
@get:JvmName("textMutedAlias") val textMuted        = TextMuted
@get:JvmName("borderSubtleAlias") val borderSubtle     = BorderSubtle
@get:JvmName("borderMediumAlias") val borderMedium     = BorderMedium
@get:JvmName("successGreenAlias") val successGreen     = SuccessGreen
@get:JvmName("successBgAlias") val successBg        = SuccessBg
@get:JvmName("dangerRedAlias") val dangerRed        = DangerRed
@get:JvmName("dangerBgAlias") val dangerBg         = DangerBg
@get:JvmName("dangerTextAlias") val dangerText       = DangerText

// ── Names the screens use that had no colour yet ──────────────────────────────

val accentBrown      = Color(0xFF92400E)  // amber-800
/**
 * These need no JvmName because none has a capitalised twin in this file that would produce the
 * same getter name.
 */
val errorRed         = DangerRed
val neutralSurface   = Color(0xFFF1F5F9)  // slate-100
val notSyncedLight   = BrandAmberLight
val textHint         = Color(0xFF94A3B8)  // slate-400
val borderLight      = BorderSubtle
val brandSurface     = BrandCyanLight
val BrandEmerald     = Color(0xFF059669)  // emerald-600
