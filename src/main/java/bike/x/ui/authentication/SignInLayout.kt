/*
 * Builds the password step of signing in for a known e-mail address. SignInLayout creates a
 * SignInViewModel from the alert, HUD and keyboard builders supplied by composition locals, a
 * focus handler and the navigator, then hosts the content in a scrollable box. SignInCard takes
 * such a view model and a FocusRequester and draws the title, text, password field and buttons.
 * Every tap, back press and keyboard action goes to one of the view model's handlers. The card
 * reads the view model's password and showPassword state flows to decide masking and whether
 * sign-in is enabled.
 */
package bike.x.ui.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.authentication.SignInViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BackHandler
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.OnboardingImage
import bike.x.ui.common.XBIconButton
import bike.x.ui.common.XBLinkButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTextButton
import bike.x.ui.common.XBTextField
import bike.x.ui.common.XBTitleText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.clickableNoRipple
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder
import bike.x.util.LocalKeyboardBuilder

import com.splendo.kaluga.keyboard.ComposeFocusHandler
import com.splendo.kaluga.resources.tinted

@ExperimentalComposeUiApi
@Composable
fun SignInLayout(
    email: String,
    navigator: SelectAccountRoutingNavigator
) {
    // The same requester is attached to the password field below, so the focus handler moves
    // focus to and from that field.
    val focusRequester = remember { FocusRequester() }
    val focusHandler = ComposeFocusHandler(focusRequester)

    // Each of these three locals must be provided by an ancestor composable, otherwise the
    // non-null assertion throws a NullPointerException while composing.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    val keyboardBuilder = LocalKeyboardBuilder.current!!
    // Remembered for this e-mail address and navigator, so recompositions keep the view model.
    val viewModel = remember(email, navigator) {
        SignInViewModel(email, alertBuilder, hudBuilder, keyboardBuilder, focusHandler, navigator)
    }
    // The box fills the screen and scrolls vertically, so a tap on any empty area, including below
    // the card, reaches onBackgroundPressed.
    Box(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .clickableNoRipple {
            viewModel.onBackgroundPressed()
        }, contentAlignment = Alignment.TopStart) {
        // The content lambda receives the view model as it and gets the same requester that was
        // used to build the focus handler, so focus calls from the view model reach the field that
        // the content attaches the requester to.
        ViewModelComposable(viewModel, true) {
            signInLayoutContent(it, focusRequester)
        }
    }
}

@ExperimentalComposeUiApi
@Composable
fun SignInCard(
    viewModel: SignInViewModel,
    focusRequester: FocusRequester
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The system back gesture and the top bar's back arrow both call onBackPressed, so the two
        // ways of going back behave the same.
        BackHandler {
            viewModel.onBackPressed()
        }
        BaseAuthenticationTopBar(
            modifier = Modifier.padding(
                top = LayoutConstants.paddingLarge.dp,
                bottom = LayoutConstants.paddingLarge.dp
            ),
            navigationAction = {
                viewModel.onBackPressed()
            },
            supportChatAction = {
                viewModel.onChatPressed()
            },
            navigationType = AuthNavigationType.Back,
            isChatButtonVisible = viewModel.isChatButtonVisible
        )
        // The card is inset by the medium padding on both sides, and its inner column adds the
        // same horizontal padding plus a bottom padding.
        NonElevatedRoundedCard(
            modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp),
            shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LayoutConstants.paddingMedium.dp)
                    .padding(bottom = LayoutConstants.paddingMedium.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the image is centred; the title, text and field below it are aligned to the
                // start of the column.
                OnboardingImage(
                    imageLayers = viewModel.imageLayers,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                )
                XBTitleText(
                    viewModel.title,
                    modifier = Modifier.padding(
                        start = LayoutConstants.paddingMedium.dp,
                        bottom = LayoutConstants.paddingMedium.dp
                    )
                )

                XBText(
                    viewModel.text,
                    modifier = Modifier.padding(
                        start = LayoutConstants.paddingMedium.dp,
                        bottom = LayoutConstants.paddingLarge.dp
                    )
                )

                // Collecting the flow recomposes the field whenever the reveal button toggles the
                // value, so the mask switches without any further state held here.
                val showPassword by viewModel.showPassword.stateFlow.collectAsState()
                // With showPassword true the typed characters show as entered; with it false a
                // password of "abc" is drawn as three mask dots.
                val visualTransformation = if (showPassword) {
                    VisualTransformation.None
                } else {
                    PasswordVisualTransformation()
                }
                // This field is where the FocusRequester is attached, which lets the focus handler
                // given to the view model move focus into or out of it.
                XBTextField(
                    value = viewModel.password,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .padding(bottom = LayoutConstants.paddingLarge.dp),
                    placeholder = viewModel.passwordPlaceholder,
                    keyboardType = KeyboardType.Password,
                    trailingIcon = {
                        XBIconButton(
                            icon = Images.eye.tinted(Colors.onBackground4),
                            onClick = viewModel::onRevealPasswordPressed
                        )
                    },
                    keyboardActions = KeyboardActions {
                        // The keyboard action calls onSignInPressed directly, without the
                        // non-empty check that the button applies below.
                        viewModel.onSignInPressed()
                    },
                    visualTransformation = visualTransformation
                )

                // The button is enabled only when the password is not empty. For example ""
                // disables it, while "a" or even a single space enables it.
                val isSignInEnabled = viewModel.password.stateFlow.collectAsState().value.isNotEmpty()
                XBTextButton(
                    modifier = Modifier.fillMaxWidth(),
                    primaryText = viewModel.signInButtonTitle,
                    enabled = isSignInEnabled,
                    onClick = viewModel::onSignInPressed
                )
            }
        }
        // The forgot-password link sits outside the card, below it, and is shown whatever the
        // password field contains.
        XBLinkButton(
            text = viewModel.forgotPasswordButtonTitle,
            onClick =  viewModel::onForgotPasswordPressed
        )
    }
}
