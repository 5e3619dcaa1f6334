// The article page's share bar: the share icon opens it over the date row, its close icon hides it.
function showSharePanel() {
    document.getElementById('tablePanel').style.display = 'none';
    document.getElementById('sharePanel').style.display = 'block';
}

function hideSharePanel() {
    document.getElementById('sharePanel').style.display = 'none';
    document.getElementById('tablePanel').style.display = 'block';
}
