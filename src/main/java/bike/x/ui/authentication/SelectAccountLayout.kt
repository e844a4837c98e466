/*
 * Renders a Compose screen where the user types an email to choose an account, plus a separate
 * block offering Google sign-in. SelectAccountLayout forwards to SelectAccountLayoutImp. That
 * function collects the view model's close-button and email state flows and draws a top bar and a
 * card holding an image, title, text, email field and Next button. Taps, keyboard actions and
 * keyboard show and hide are routed back to the view model. The caller owns the FocusRequester,
 * which is attached to the email field. MoreSignInOptionLayout is called by neither composable in
 * this file.
 */
package bike.x.ui.authentication

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp

import bike.x.R
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.authentication.SelectAccountViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.Dimens
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.OnboardingImage
import bike.x.ui.common.PersonalAccountSignInButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTextButton
import bike.x.ui.common.XBTextField
import bike.x.ui.common.XBTitleText
import bike.x.util.EffectShowHideKeyboard
import bike.x.util.clickableNoRipple

/**
 * Passes both arguments through unchanged, so callers and the implementation share one view model
 * and one focus requester.
 */
@ExperimentalComposeUiApi
@Composable
fun SelectAccountLayout(viewModel: SelectAccountViewModel, focusRequester: FocusRequester) {
    SelectAccountLayoutImp(viewModel = viewModel, focusRequester = focusRequester)
}

@ExperimentalComposeUiApi
@Composable
fun SelectAccountLayoutImp(viewModel: SelectAccountViewModel, focusRequester: FocusRequester) {
    
    // Reading this State recomposes the screen whenever the view model's flow emits, so the close
    // button follows the view model.
    val closeButtonVisible = viewModel.isCloseButtonVisible.stateFlow.collectAsState()
    // The whole screen scrolls vertically. Any tap that no child consumes calls
    // onBackgroundPressed, without a ripple.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .clickableNoRipple(
                onClick = { viewModel.onBackgroundPressed() },
            ),
        verticalArrangement = Arrangement.Top
    ) {
        // isChatButtonVisible is passed exactly as read, unlike the close button, which comes from
        // a collected flow.
        BaseAuthenticationTopBar(
            modifier = Modifier
                .padding(
                    top = Dp(LayoutConstants.paddingLarge),
                    bottom = Dp(LayoutConstants.paddingLarge)
                ),
            navigationAction = viewModel::onClosePressed,
            supportChatAction = viewModel::onChatPressed,
            navigationType = AuthNavigationType.Close,
            isCloseButtonVisible = closeButtonVisible.value,
            isChatButtonVisible = viewModel.isChatButtonVisible
        )
        // One shape value is built per composition and handed to the card.
        val shape = RoundedCornerShape(Dp(LayoutConstants.cornerRadiusLarge))
        NonElevatedRoundedCard(
            modifier = Modifier
                .padding(horizontal = Dp(LayoutConstants.paddingMedium)),
            shape = shape,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dp(LayoutConstants.paddingMedium))
                    .padding(bottom = Dp(LayoutConstants.paddingMedium)),
            ) {
                // Inside apply, imageLayers, title, text, email, emailPlaceholder, nextButtonTitle
                // and onNextPressed resolve on the view model without a prefix.
                viewModel.apply {
                    OnboardingImage(
                        imageLayers = imageLayers,
                        modifier = Modifier.align(
                            Alignment.CenterHorizontally
                        ),
                    )

                    XBTitleText(
                        text = title,
                        modifier = Modifier
                            .padding(
                                start = Dp(LayoutConstants.paddingMedium),
                                bottom = Dp(LayoutConstants.paddingLarge),
                            ),
                    )

                    XBText(
                        text = text,
                        modifier = Modifier
                            .padding(
                                start = Dp(LayoutConstants.paddingMedium),
                                bottom = Dp(LayoutConstants.paddingMedium),
                            ),
                    )

                    // The field receives the view model's email holder itself. Focus can be moved
                    // into it through the caller's focusRequester.
                    XBTextField(
                        value = email,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = Dp(LayoutConstants.paddingLarge))
                            .focusRequester(focusRequester),
                        placeholder = emailPlaceholder,
                        keyboardType = KeyboardType.Email,
                        keyboardActions = KeyboardActions(
                            onAny = {
                                onNextPressed()
                            }
                        )
                    )

                    // Next is enabled only when the collected email is non-empty. For example, ""
                    // disables it, while "a" or even " " enables it.
                    val isNextEnabled = viewModel.email.stateFlow.collectAsState().value.isNotEmpty()
                    XBTextButton(
                        modifier = Modifier.fillMaxWidth(),
                        primaryText = nextButtonTitle,
                        enabled = isNextEnabled,
                        onClick = viewModel::onNextPressed,
                    )
                }
            }
        }
    }
    // The view model's show and hide keyboard callbacks are handed to this effect helper after the
    // layout is declared.
    EffectShowHideKeyboard(viewModel::showKeyboard, viewModel::hideKeyboard)
}

/**
 * Lays out a centered label above a full-width Google sign-in button. Horizontal padding and the
 * gap above the button both use Dimens.extraMedium.
 */
@Composable
fun MoreSignInOptionLayout(
    modifier: Modifier,
    labelText: String,
    onGooglePressed: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.extraMedium()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        XBText(text = labelText)
        // The button draws the google_sign_in drawable on a transparent background and forwards
        // clicks to onGooglePressed.
        PersonalAccountSignInButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = Dimens.extraMedium(),
                )
                .background(Color.Transparent),
            resId = R.drawable.google_sign_in,
            onClick = onGooglePressed
        )
    }
}
