/*
 * Picks a parser for a link through LinkClassifier, checking isDouyin, then isKuaishou, then
 * isTikTok, and returns null when none accepts the link. For links isDouyin accepts,
 * getDyParserType() selects DYParse2 when it returns 0 and DYParse otherwise. Each parser type has
 * one lazily built instance, so state such as DYParse's dialog flag is shared by every caller.
 */
package mi.tiktokloader.loader.parser

import link.LinkClassifier
import mi.tiktokloader.settings.SettingHelper
import parsing.KsParse
import parsing.Parser

class ParseFactory {
    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so each instance is created at most once, even
         * across threads.
         */
        private val dyParseLazy = lazy { DYParse() }
        private val dyParse2Lazy = lazy { DYParse2() }
        private val ksParseLazy = lazy { KsParse() }
        private val ttParseLazy = lazy { TKParse() }

        fun parserFor(link: String): Parser? {
            if (LinkClassifier.isDouyin(link)) {
                return if (SettingHelper.getDyParserType() == 0) {
                    dyParser2()
                } else {
                    dyParser()
                }
            }
            if (LinkClassifier.isKuaishou(link)) {
                return ksParser()
            }
            if (LinkClassifier.isTikTok(link)) {
                return ttParser()
            }
            return null
        }

        fun dyParser(): Parser = dyParseLazy.value
        fun ksParser(): Parser = ksParseLazy.value
        /**
         * Returns the concrete TKParse type, unlike the other accessors.
         */
        fun ttParser(): TKParse = ttParseLazy.value
        fun dyParser2(): Parser = dyParse2Lazy.value

    }
}
